package jaltebex;

public interface ErrorMessages {
	String getMsgSolving();

	String getMsgError();
}
