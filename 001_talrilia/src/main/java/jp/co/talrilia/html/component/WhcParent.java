/*
 * Base for components that hold an ordered, changeable list of typed children.
 */
package jp.co.talrilia.html.component;

import java.util.ArrayList;
import java.util.List;

/**
 * 子の部品を持つ部品
 *
 * @param <T> 子の型
 */
public abstract class WhcParent<T extends WhcComponent> extends WhcComponent {

	public final List<T> childList = new ArrayList<>();
}
