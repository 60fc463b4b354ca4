/*
 * Serializable pair holding one SELECT statement part as original SQL and as an editing template.
 */
package jp.co.talrilia.module.xdts.model.v001;

import java.io.Serializable;

/**
 * Select文の要素。
 *
 */
public class XdtsSelectElemet implements Serializable {
    private static final long serialVersionUID = -2108273293580149954L;

    /**元ｓｑｌ*/
    public String orign;

    /**編集用テンプレート*/
    public String template;
}
