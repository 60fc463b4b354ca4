package jp.co.talrilia.base.mmd;

/**
 * セルの描画変換. 実装クラスは MmdField.fieldDisplay.renderingConverterClassName で指定し、
 * 引数なしのコンストラクタで作成されて fieldDisplay.renderingConverter に設定されます.
 */
public interface MmdRenderingConverter {
}
