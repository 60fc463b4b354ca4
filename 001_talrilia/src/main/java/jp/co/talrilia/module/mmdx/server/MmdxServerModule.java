package jp.co.talrilia.module.mmdx.server;

import jp.co.talrilia.scf.server.ScfAbstractServerModule;

/**
 * 項目定義 (mmdx) のサーバーモジュール. 項目定義は使う側 (MmdxUtil など) がその場で読むので、
 * この版では init・start・end で用意するものが無い (基底のまま).
 */
public class MmdxServerModule extends ScfAbstractServerModule {
}
