package jaltebex;

public interface NamedContent {
	String getName();

	sX8K getContent();
}
