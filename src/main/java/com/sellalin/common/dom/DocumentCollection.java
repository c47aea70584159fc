package com.sellalin.common.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * A document holding a list of child documents, in the order they were added.
 */
public class DocumentCollection<T extends DocumentObject> extends DocumentObject {
	private static final long serialVersionUID = 1L;

	private final ArrayList<T> list = new ArrayList<T>();

	public DocumentCollection() {
	}

	public DocumentCollection(String name) {
		super(name);
	}

	public void addDocument(T document) {
		list.add(document);
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public void reset() {
		super.reset();
		list.clear();
	}
}
