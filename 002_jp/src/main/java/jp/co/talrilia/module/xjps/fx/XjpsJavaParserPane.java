/*
 * Window that runs the JDK compiler's parser on a chosen .java file and shows an indented outline
 * of its classes, fields and methods with their start lines. The constructor lays out a file field
 * with a browse button, a read-only result area, and execute and close buttons, all handled by
 * actionPerformed. Execute calls the static parse method, which also works without the window.
 * parse only parses, so nothing is compiled or written.
 */
package jp.co.talrilia.module.xjps.fx;

import java.io.File;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreePathScanner;

import javafx.event.ActionEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xsys.fx.XsysStagePane;

/**
 * Javaソース解析。選んだ .java ファイルをJDKのコンパイラで構文解析し、クラス、フィールド、メソッドを行番号つきで一覧する。
 */
public class XjpsJavaParserPane extends XsysStagePane {

	FxDecoratePane decoratePane = new FxDecoratePane();
	FxFlowPane topPane = new FxFlowPane(11);
	FxTextField filePathField = new FxTextField();
	FxButton fileBrowsButton = FxUtil.createBrowsButton(null);
	FileChooser fileChooser = new FileChooser();
	FxTextArea resultArea = new FxTextArea();
	FxButton executeButton = FxUtil.createExecuteButton();
	FxButton closeButton = FxUtil.createCloseButton();

	public XjpsJavaParserPane() throws Exception {
		filePathField.setPrefColumnCount(80);
		FxNodeUnit nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().file), filePathField);
		fileBrowsButton.setOnAction(actionEventHandler);
		nodeUnit.addRightNodes(fileBrowsButton);
		topPane.addNodeUnit(nodeUnit);
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("JAVA", "*.java"));
		resultArea.setEditable(false);

		executeButton.setOnAction(actionEventHandler);
		decoratePane.getControlPane().addControl(executeButton);
		closeButton.setOnAction(actionEventHandler);
		decoratePane.getControlPane().addControl(closeButton);
		decoratePane.setTop(topPane);
		decoratePane.setCenter(resultArea);
		setParent(decoratePane);
		FxUtil.defaultInitialize(decoratePane);
	}

	/**
	 * 新しい解析ウィンドウを開く
	 */
	public static void show() throws Exception {
		new XjpsJavaParserPane().show(null, "Java");
	}

	/**
	 * ファイルを構文解析し、宣言の一覧を返す
	 */
	public static String parse(File file) throws Exception {
		// getSystemJavaCompiler returns null on a runtime without the compiler, and the next line
		// then throws.
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		StringBuilder sb = new StringBuilder();
		try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null)) {
			Iterable<? extends JavaFileObject> units = fileManager.getJavaFileObjectsFromFiles(List.of(file));
			// The cast to JavacTask is what exposes parse() and the Trees source positions.
			JavacTask task = (JavacTask) compiler.getTask(null, fileManager, null, null, null, units);
			SourcePositions positions = com.sun.source.util.Trees.instance(task).getSourcePositions();
			for (CompilationUnitTree unit : task.parse()) {
				// The scanner's argument is the nesting depth, printed as two spaces per level. A
				// top-level class prints at depth 0 and its members at depth 1.
				new TreePathScanner<Void, Integer>() {
					private void line(com.sun.source.tree.Tree tree, int depth, String text) {
						long line = unit.getLineMap().getLineNumber(positions.getStartPosition(unit, tree));
						sb.append("  ".repeat(depth)).append(text).append("  (").append(line).append(")\n");
					}

					@Override
					public Void visitClass(ClassTree tree, Integer depth) {
						// The kind name is lower-cased, so an interface prints as "interface Name"
						// and an enum as "enum Name".
						line(tree, depth, tree.getKind().name().toLowerCase() + " " + tree.getSimpleName());
						// Members are scanned one by one instead of through super.visitClass. This
						// skips the class's modifiers, type parameters and supertypes and raises
						// the depth for nested members.
						for (com.sun.source.tree.Tree member : tree.getMembers()) {
							scan(member, depth + 1);
						}
						return null;
					}

					@Override
					public Void visitMethod(MethodTree tree, Integer depth) {
						StringBuilder params = new StringBuilder();
						for (VariableTree param : tree.getParameters()) {
							// Only parameter types are printed, comma-separated, for example
							// "method put(String, int)".
							params.append(params.length() == 0 ? "" : ", ").append(param.getType());
						}
						line(tree, depth, "method " + tree.getName() + "(" + params + ")");
						// Returning without scanning the body keeps local variables and parameters
						// out of the outline.
						return null;
					}

					@Override
					public Void visitVariable(VariableTree tree, Integer depth) {
						// Reached only for variables declared directly in a class, because method
						// bodies are never scanned. The type is printed as source text, for
						// example "field List<String> names".
						line(tree, depth, "field " + tree.getType() + " " + tree.getName());
						return null;
					}
				}.scan(unit, 0);
			}
		}
		return sb.toString();
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		if (ev.getSource() == fileBrowsButton) {
			// The chooser starts from the path currently typed in the field.
			FxUtil.initFileChooser(fileChooser, filePathField.getText());
			File selectedFile = fileChooser.showOpenDialog(getStage());
			if (selectedFile != null) {
				filePathField.setText(selectedFile.getPath());
			}
		} else if (ev.getSource() == executeButton) {
			// The path is taken exactly as typed, and any exception from parse propagates out of
			// this handler.
			resultArea.setText(parse(new File(filePathField.getText())));
		} else if (ev.getSource() == closeButton) {
			close();
		}
	}

	@Override
	protected Stage createStage() throws Exception {
		Stage stage = super.createStage();
		stage.setWidth(900);
		stage.setHeight(640);
		stage.setResizable(true);
		return stage;
	}
}
