/*
 * Holds one generated input control, with its input name, a value, the label shown, the HTML
 * component, and the select and control contexts it was built from.
 */
package jp.co.talrilia.module.xdts.web;

import jp.co.talrilia.html.component.WhcComponent;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;

public class XdtsControlUnit {
    
    /** カラム名 */
    public String name;
    
    /** カラム値 */
    public String value;
    
    /** 項目名 */
    public String itemName;

    /** htmlComponent*/
    public WhcComponent whcComponent;

    // ----------
    // 内部情報保持
    
    /** XdtsSelectContext */
    public XdtsSelectContext xdtsSelect;
    
    /** controlContext */
    public XdtsControlContext controlContext;
}
