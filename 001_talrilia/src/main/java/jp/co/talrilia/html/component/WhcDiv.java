package jp.co.talrilia.html.component;

/**
 * 子の部品を順に入れる div
 */
public class WhcDiv extends WhcParent<WhcComponent> {
}
