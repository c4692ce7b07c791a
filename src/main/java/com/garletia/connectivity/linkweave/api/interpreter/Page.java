/*
 * Describes a page of a paged response: its items, an optional next-page token, optional raw
 * content, and closing through AutoCloseable.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Represents a page in a paged response
 */
public interface Page<T> extends Serializable, AutoCloseable {

  List<T> getItems();
  
  Optional<Serializable> getNextPage();

  Optional<Iterator<Content>> getRawItems();

  Page<T> asJsonSerializable();

}
