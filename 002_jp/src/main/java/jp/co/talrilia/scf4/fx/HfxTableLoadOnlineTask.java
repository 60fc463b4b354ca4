package jp.co.talrilia.scf4.fx;

/**
 * オンラインモード(行を必要なときにサーバーから読む)の読込タスク。<br>
 * オンラインモードは使えないので、HfxLoadableTablePane は作った後に例外にする。読み方は HfxTableLoadTask と同じ。
 */
public class HfxTableLoadOnlineTask extends HfxTableLoadTask {
}
