/*
 * Plain serializable value object for one outgoing mail, with sender, recipient lists, subject,
 * text body and optional attachments. It has no behaviour; senders read the public fields
 * directly.
 */
package jp.co.talrilia.etc.model;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;

/**
 * 送信するメール.
 */
public class EtcMail implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 差出人アドレス. */
	public String from;

	/** 差出人の表示名. */
	public String personal;

	/** 宛先(カンマ区切り). */
	public String to;

	/** CC(カンマ区切り). */
	public String cc;

	/** BCC(カンマ区切り). */
	public String bcc;

	/** 件名. */
	public String subject;

	/** 本文(テキスト). */
	public String content;

	/** 添付ファイル(null または空は添付なし). */
	public Collection<File> fileCollection;
}
