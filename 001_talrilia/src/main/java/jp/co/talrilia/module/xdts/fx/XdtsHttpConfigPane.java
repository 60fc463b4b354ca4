/*
 * Shows an editable form of HTTP server settings and converts it to and from a map of strings. The
 * settings are the host name, the port, two timeouts in seconds, the site name and four on/off
 * flags. initComponant lays out one label/control pair per setting, setData fills the controls
 * from a map, and storeData writes them back under the same XdtsConstants.Property2 constant
 * names, so the two round-trip the same keys. Numbers are written as decimal strings and flags as
 * "true"/"false". validation reports input problems in a BcResult instead of throwing.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.Map;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.util.BcInputValidator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxCheckBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxNumberField;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.sql.SqlWords;

class XdtsHttpConfigPane extends FxBorderPane
{
    /**
     * Receives every label/control pair in the order initComponant adds them, so that order is the
     * on-screen order.
     */
    FxFlowPane centerPane = new FxFlowPane(11);
    
    FxTextField hostNameField = new FxTextField();
    
    FxNumberField portField = new FxNumberField();
    
    FxNumberField sessionTimeoutField = new FxNumberField();
    
    FxNumberField resultTimeoutField = new FxNumberField();
    
    FxTextField siteNameField = new FxTextField();
    
    FxCheckBox tableCheckBox = new FxCheckBox();
    
    FxCheckBox viewCheckBox = new FxCheckBox();
    
    FxCheckBox sqlCheckBox = new FxCheckBox();
    
    FxCheckBox conditionCheckBox = new FxCheckBox();
    
    public XdtsHttpConfigPane()
    throws Exception
    {
        // The controls already exist as field initializers; this only lays them out, so setData
        // can be called right after construction.
        initComponant();
    }
    
    protected void initComponant()
    throws Exception
    {
        this.hostNameField.setPrefColumnCount(60);
        FxNodeUnit nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().hostName.toPlain()),this.hostNameField);
        this.centerPane.addNodeUnit(nodeUnit);
        
        this.portField.setPrefColumnCount(6);
        nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().port),this.portField);
        this.centerPane.addNodeUnit(nodeUnit);
        
        this.sessionTimeoutField.setPrefColumnCount(5);
        // The "(sec)" suffix is only shown to the user; the stored value is the bare number that
        // setData parses as an integer.
        nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().sessionTimeout.toPlain()+"(sec)")
                ,this.sessionTimeoutField);
        this.centerPane.addNodeUnit(nodeUnit);
        
        this.resultTimeoutField.setPrefColumnCount(5);
        nodeUnit = new FxNodeUnit(new FxLabel(XdtsWords.getInstance().resultTimeout.toPlain()+"(sec)")
                ,this.resultTimeoutField);
        this.centerPane.addNodeUnit(nodeUnit);
        
        this.siteNameField.setPrefColumnCount(60);
        nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().siteName),this.siteNameField);
        this.centerPane.addNodeUnit(nodeUnit);
        
        // Each flag gets its own label and checkbox, and validation later requires at least one of
        // them to be ticked.
        nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().table),this.tableCheckBox);
        this.centerPane.addNodeUnit(nodeUnit);
        
        nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().view),this.viewCheckBox);
        this.centerPane.addNodeUnit(nodeUnit);
        
        nodeUnit = new FxNodeUnit(new FxLabel(SqlWords.getInstance().sql),this.sqlCheckBox);
        this.centerPane.addNodeUnit(nodeUnit);
        
        nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().condition),this.conditionCheckBox);
        this.centerPane.addNodeUnit(nodeUnit);
        
        // Nothing appears until the filled flow pane is set as this pane's center.
        this.setCenter(this.centerPane);
    }
    
    public void storeData(Map<String,String> map)
    throws Exception
    {
        map.put(XdtsConstants.Property2.hostName.name(), this.hostNameField.getText());
        // Numeric fields go through getBigDecimal().toString(), and setData reads them back with
        // BcNumberUtil.parseInteger.
        map.put(XdtsConstants.Property2.port.name(), this.portField.getBigDecimal().toString());
        map.put(XdtsConstants.Property2.sessionTimeout.name(), this.sessionTimeoutField.getBigDecimal().toString());
        map.put(XdtsConstants.Property2.resultTimeout.name(), this.resultTimeoutField.getBigDecimal().toString());
        
        // Text fields are stored exactly as typed, with no trimming.
        map.put(XdtsConstants.Property2.siteName.name(), this.siteNameField.getText());
        
        // Boolean.toString yields "true" or "false", which setData turns back into a checkbox
        // state through BcBooleanUtil.parseBoolean.
        map.put(XdtsConstants.Property2.table.name(), Boolean.toString(this.tableCheckBox.isSelected()));
        map.put(XdtsConstants.Property2.view.name(), Boolean.toString(this.viewCheckBox.isSelected()));
        map.put(XdtsConstants.Property2.sql.name(), Boolean.toString(this.sqlCheckBox.isSelected()));
        map.put(XdtsConstants.Property2.condition.name(), Boolean.toString(this.conditionCheckBox.isSelected()));
    }
    
    public void setData(Map<String,String> map)
    throws Exception
    {
        this.hostNameField.setText(map.get(XdtsConstants.Property2.hostName.name()));
        // Each numeric entry is read as a string and parsed before it reaches its field; the
        // second argument to parseInteger is 0 for all three.
        String tmpStr = map.get(XdtsConstants.Property2.port.name());
        this.portField.setValue(BcNumberUtil.parseInteger(tmpStr,0));
        tmpStr = map.get(XdtsConstants.Property2.sessionTimeout.name());
        this.sessionTimeoutField.setValue(BcNumberUtil.parseInteger(tmpStr,0));
        tmpStr = map.get(XdtsConstants.Property2.resultTimeout.name());
        this.resultTimeoutField.setValue(BcNumberUtil.parseInteger(tmpStr,0));
        
        this.siteNameField.setText(map.get(XdtsConstants.Property2.siteName.name()));
        
        // Each flag is set from its string entry in the map.
        this.tableCheckBox.setSelected(BcBooleanUtil
                .parseBoolean(map.get(XdtsConstants.Property2.table.name())));
        this.viewCheckBox.setSelected(BcBooleanUtil
                .parseBoolean(map.get(XdtsConstants.Property2.view.name())));
        this.sqlCheckBox.setSelected(BcBooleanUtil
                .parseBoolean(map.get(XdtsConstants.Property2.sql.name())));
        this.conditionCheckBox.setSelected(BcBooleanUtil
                .parseBoolean(map.get(XdtsConstants.Property2.condition.name())));
    }
    
    public BcResult validation()
    throws Exception
    {
        BcResult result = new BcResult();
        BcInputValidator inputValidator = BcInputValidator.getInstance();
        
        // The host name is the only required text; a missing value becomes an entry in the
        // result's error list, not an exception.
        inputValidator.notNullable(BcWords.getInstance().hostName.toPlain()
                ,this.hostNameField.getText(), result.getErrorList());
        
        // items and selects are parallel arrays: index i of one must describe the same checkbox as
        // index i of the other, so both must keep the same order.
        String[] items = {
                BcWords.getInstance().table
                ,BcWords.getInstance().view
                ,SqlWords.getInstance().sql
                ,BcWords.getInstance().condition
        };
        boolean[] selects = {
                this.tableCheckBox.isSelected()
                ,this.viewCheckBox.isSelected()
                ,this.sqlCheckBox.isSelected()
                ,this.conditionCheckBox.isSelected()
        };
        // Requires at least 1 of the 4 flags to be ticked; with all four cleared, one error naming
        // these items is added.
        inputValidator.select_$_or_more_$(items, selects, 1, result.getErrorList());
        
        return result;
    }
}
