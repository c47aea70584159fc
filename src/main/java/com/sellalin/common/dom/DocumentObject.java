package com.sellalin.common.dom;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base of the models filled from the server's XML documents. A model is named after the document
 * element it comes from, carries the element's id, and is kept in the model cache by writing it
 * to a stream and reading it back.
 */
public class DocumentObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name = null;
	private long id = 0;

	public DocumentObject() {
	}

	public DocumentObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The document's id; 0 while it has none.
	 */
	public long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id != null ? id.longValue() : 0;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Clears what the document filled in; subclasses clear their own fields and call this.
	 */
	public void reset() {
		id = 0;
	}

	/**
	 * Writes this model, with everything it holds, to the stream.
	 */
	public void write(OutputStream out) throws IOException {
		ObjectOutputStream objectOut = new ObjectOutputStream(out);
		objectOut.writeObject(this);
		objectOut.flush();
	}

	/**
	 * Reads back a model written by write.
	 */
	public static DocumentObject read(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream objectIn = new ObjectInputStream(in);
		return (DocumentObject) objectIn.readObject();
	}
}
