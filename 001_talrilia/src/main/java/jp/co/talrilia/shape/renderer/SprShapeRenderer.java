package jp.co.talrilia.shape.renderer;

import jp.co.talrilia.doc.renderer.DcrPageRenderer;

/**
 * 図形の描画 (ページの図形を Graphics2D に描く DcrPageRenderer と同じ)。
 */
public class SprShapeRenderer extends DcrPageRenderer {
}
