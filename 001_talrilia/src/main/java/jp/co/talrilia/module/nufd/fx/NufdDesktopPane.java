/*
 * A single desktop window that hosts the name-finder instruction pane. init installs the pane as
 * the content before the base setup runs. The window menu gains a language submenu, whose events
 * reach both the base class and the language helper. show2 shows the window and then initializes
 * the pane, and the pane's close request is passed on to this window.
 */
package jp.co.talrilia.module.nufd.fx;

import javafx.event.ActionEvent;
import javafx.scene.control.Menu;
import javafx.stage.Window;

import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xsys.fx.XsysAbstractDesktopPane;
import jp.co.talrilia.module.xsys.fx.XsysLanguageMenuHelper;

public class NufdDesktopPane extends XsysAbstractDesktopPane {

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance always
     * returns this one object.
     */
    private static NufdDesktopPane instance = new NufdDesktopPane();

    public static NufdDesktopPane getInstance() throws Exception {
        return instance;
    }

    private NufdDesktopPane() {
    }

    XsysLanguageMenuHelper languageMenuHelper = new XsysLanguageMenuHelper();

    InnerInstructionPane instructionPane;

    @Override
    protected void init() throws Exception {
        // The content node is set before super.init() so the base setup runs with the pane already
        // in place.
        instructionPane = new InnerInstructionPane();
        setContentNode(instructionPane);
        super.init();
    }

    @Override
    protected Menu createWindowMenu() throws Exception {
        Menu menu = super.createWindowMenu();
        // The language submenu is appended to the items the base class built and shares the
        // window's action handler.
        Menu languageMenu = languageMenuHelper.createMenu(actionEventHandler);
        menu.getItems().add(languageMenu);
        return menu;
    }

    @Override
    public void actionPerformed(ActionEvent ev) throws Exception {
        super.actionPerformed(ev);
        // Each action goes to the base class first and then to the language helper, so both can
        // react to the same menu item.
        languageMenuHelper.actionPerformed(ev);
    }

    @Override
    protected void setWindowLocation(Window window) throws Exception {
        // Fixes the window at 1154 by 320.
        FxUtil.setWindowSize(window, 1154, 320, true);
    }

    public static void show2() throws Exception {
        getInstance().show();
        // The pane is initialized after the window is shown.
        FxUtil.defaultInitialize(getInstance().instructionPane);
    }

    class InnerInstructionPane extends NufdInstructionPane {

        public InnerInstructionPane() throws Exception {
        }

        @Override
        protected void closeRequested(Object src) throws Exception {
            // Forwards the pane's close request to this window's own closeRequested, with a null
            // source.
            NufdDesktopPane.this.closeRequested(null);
        }
    }
}
