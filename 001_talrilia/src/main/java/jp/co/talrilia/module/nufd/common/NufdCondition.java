/*
 * A serializable set of run settings: the input file, the output file or directory, the Japanese
 * and English switches, and whether to open the result.
 */
package jp.co.talrilia.module.nufd.common;

import java.io.File;
import java.io.Serializable;

/**
 * 実行に必要なパラメータ
 */
public class NufdCondition implements Serializable {
    private static final long serialVersionUID = -8006236369818455798L;

    public File inputFile;

    public File outputFile;

    public File outputDir;

    public boolean jp;

    public boolean en;

    public boolean fileOpen;
}
