/*
 * Base for a chain of tag checkers: each decorator first hands the input to the wrapped TagChecker
 * set through setTagChecker, and subclasses then validate or convert the value that comes back.
 * With no wrapped checker the input passes through unchanged. The tag and its property string live
 * here for subclasses, so subclasses that read the tag in setTagProperty need setTag called first.
 */
package com.talroria.idas.alice.eface.checker;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.TagChecker;
import com.talroria.idas.alice.eface.tag.EfaceTag;

public abstract class CheckerDecorator implements TagChecker {
	private TagChecker tagChecker;
	private String property;
	private EfaceTag tag;

	public CheckerDecorator() {
		super();
		this.property = "";
	}

	public CheckerDecorator(String p) {
		super();
		this.property = p;
	}

	public void setTagChecker(TagChecker tagChecker) {
		this.tagChecker = tagChecker;
	}

	public String getTagName() {
		// Returns the literal "NULL" instead of failing when no tag is set, so error messages can
		// still be built before a tag is attached.
		return getTag() != null ? getTag().getTagName() : "NULL";
	}

	public void setTagProperty(String property) {
		this.property = property;
	}

	public String getTagProperty() {
		return property;
	}

	@Override
	public Object check(Object topObject, Object inputValue, Direction direction) {
		// The inner checker runs first, so in a chain the innermost check sees the raw input and
		// each outer one sees the previous result.
		return tagChecker != null ? tagChecker.check(topObject, inputValue, direction) : inputValue;
	}

	public void setTag(EfaceTag tag) {
		this.tag = tag;
	}

	public EfaceTag getTag() {
		return tag;
	}

	public void throwEfaceException(String errorMessage) {
		// The message is the tag name with errorMessage appended directly, with no separator
		// added.
		throw new EfaceException(tag.getTagName() + errorMessage);
	}
}
