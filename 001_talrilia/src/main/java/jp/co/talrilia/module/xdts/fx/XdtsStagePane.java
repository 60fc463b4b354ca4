/*
 * Serves as the base for panes that show themselves in their own window. show builds a new stage
 * through the overridable createStage and makes it window-modal when an owner is given. It sends
 * the window's close request to close() and blocks in showAndWait until the stage is hidden.
 * Subclasses override createStage for size and icons and close to change what closing does.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.event.EventHandler;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;

public class XdtsStagePane extends FxDecoratePane
{
    /**
     * Null until show runs, so getStage and close must only be called after show.
     */
    private Stage stage;
    
    public Stage getStage()
    {
        return this.stage;
    }
    
    public XdtsStagePane()
    throws Exception
    {
    }
    
    protected Stage createStage()
    throws Exception
    {
        FxStage stage = new FxStage();
        stage.setWidth(100);
        stage.setHeight(100);
        stage.setResizable(false);
        FxImageHelper.setStageIcon(stage);
        return stage;
    }
    
    public void close()
    throws Exception
    {
        this.stage.close();
    }
    
    public void show(Window ownerWindow,String title)
    throws Exception
    {
        // A new stage is created on every call to show.
        this.stage = createStage();
        
        if (ownerWindow!=null){
            // Modality and owner are set before the stage is shown, as JavaFX requires.
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(ownerWindow);
        }
        
        stage.setOnShown(new EventHandler<WindowEvent>()
        {
            @Override
            public void handle(WindowEvent ev)
            {
            }
        });
        
        stage.setOnCloseRequest(new EventHandler<WindowEvent>()
        {
            @Override
            public void handle(WindowEvent ev)
            {
                // Consuming the event cancels the default close, so the overridable close() alone
                // decides whether the window closes or only hides.
                ev.consume();
                try {
                    XdtsStagePane.this.close();
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        });
        
        FxScene scene = new FxScene(this);
        stage.setScene(scene);
        stage.setTitle(title);
        // Blocks the caller until the stage is hidden.
        stage.showAndWait();
    }
    

}
