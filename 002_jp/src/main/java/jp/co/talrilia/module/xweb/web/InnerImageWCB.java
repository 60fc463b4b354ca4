/*
 * Supplies the image list page with a set of image entities read from the database, and loads full
 * images and thumbnails for them through the inherited imageCash. getUriEntityCollection fetches
 * the rows in a short-lived session and shuffles them. getImage and getThumbnail each map an
 * entity to a local file URI and key the cache with the entity id string from getImageId.
 */
package jp.co.talrilia.module.xweb.web;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.wbs1.server.Wbs1ServerUtil;
import jp.co.talrilia.module.wbs1.wcb.X_Wbs1ImageListWCB;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * 子クラス.
 *
 */
class InnerImageWCB extends X_Wbs1ImageListWCB {

    /**
     * コンストラクタ
     * <p>
     *
     */
    public InnerImageWCB() {
    }

    @Override
    public Collection<XfilUriEntity> getUriEntityCollection(WbsArgument wcbArg) throws Exception {
        // The session lives only for the query and is closed by try-with-resources when the method
        // returns, after the list has been built.
        try (DtsSession dtsSession = Wbs1ServerUtil.getInstance().createSession_imageeE01(this)) {
            XfilConstants.UriStatus uriStatus = XfilConstants.UriStatus.exits;
            XfilUriEntityDAO dao = XfilUriEntityDAO.getInstance(XfilConstants.TableName.xfil_entity.name());
            Collection<String> extentions = null;
            boolean in = true;
            String keyword = null;
            List<XfilUriEntity> uriEntityList = dao.getList(
                    dtsSession, XfilUriEntityDAO.Mode.id,
                    -1L, -1L, -1L, null,
                    null, null, extentions,
                    in, uriStatus.id, 2000,
                    false, keyword);
            // Shuffling before the call to setHeadSize with 400 means the head of the list is a
            // random ordering of the fetched rows rather than the DAO order, so it differs between
            // calls.
            Collections.shuffle(uriEntityList);
            BcCollectionUtil.setHeadSize(uriEntityList, 400);

            return uriEntityList;
        }
    }

    @Override
    public String getImageId(XfilUriEntity uriEntity) throws Exception {
        // Decimal string of the numeric id, e.g. id 42 gives "42"; getImage and getThumbnail both
        // use it as the cache key.
        return Long.toString(uriEntity.id);
    }

    /**
     * 画像を取得する.
     * <p>
     *
     * @param uriEntity
     *            URIエンティティ
     * @param wcbArg
     * @return 画像
     * @throws Exception
     */
    @Override
    protected BufferedImage getImage(WbsArgument wcbArg, XfilUriEntity uriEntity) throws Exception{
        String imageId = getImageId(uriEntity);
        // The entity is turned into a File and then a file URI, which imageCash receives together
        // with the id key.
        File file = XfilUtil.toFile(uriEntity);
        URI uri = file.toURI();
        BufferedImage bufferedImage = imageCash.getImage(imageId, uri);
        return bufferedImage;
    }

    /**
     * サムネイル画像を取得する.
     * <p>
     *
     * @param uriEntity
     *            URIエンティティ
     * @param wcbArg
     * @return サムネイル画像
     * @throws Exception
     */
    @Override
    protected BufferedImage getThumbnail(WbsArgument wcbArg, XfilUriEntity uriEntity) throws Exception{
        // Same path as getImage, but asks the cache for the thumbnail under the same id key.
        String imageId = getImageId(uriEntity);
        File file = XfilUtil.toFile(uriEntity);
        URI uri = file.toURI();
        BufferedImage bufferedImage = imageCash.getThumbnail(imageId, uri);
        return bufferedImage;
    }
}
