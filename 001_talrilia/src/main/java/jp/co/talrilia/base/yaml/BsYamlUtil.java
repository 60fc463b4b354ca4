/*
 * Reads a UTF-8 YAML file into plain maps, lists, strings and numbers, and tests whether a path is
 * a regular file ending in .yml or .yaml, ignoring case.
 */
package jp.co.talrilia.base.yaml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * YAML ユーティリティ (SnakeYAML).
 */
public class BsYamlUtil {

	/** YAML ファイルの拡張子. */
	public static final String EXTENTION_dot_yml = ".yml";

	/**
	 * YAML ファイル (UTF-8) を読み、Map / List / 文字列 / 数値などの標準の型で返す.
	 * 任意のクラスは作らない.
	 */
	public static Object load(File file) throws Exception {
		// The reader is closed by try-with-resources whether parsing succeeds or throws.
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			// SafeConstructor limits results to standard types, so tags that name arbitrary
			// classes are not instantiated.
			return new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
		}
	}

	/**
	 * 拡張子が .yml か .yaml のファイルか.
	 */
	public static boolean isYamlFile(File file) {
		// Locale.ROOT makes the lower-casing independent of the default locale, so "A.YML" matches
		// on any system.
		String name = file.getName().toLowerCase(Locale.ROOT);
		// isFile() is false for directories and missing paths, so a folder named x.yml is not
		// accepted.
		return file.isFile() && (name.endsWith(EXTENTION_dot_yml) || name.endsWith(".yaml"));
	}
}
