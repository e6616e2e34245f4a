package ygdj.o2o.model;

/**
 * One server answer: code 0 means success and data holds the parsed payload. A failed request
 * carries a nonzero code (-1 when no answer came) and null data.
 */
public class Result<T> {

	int code;

	T data;

	public Result(int code, T data) {
		this.code = code;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public T getData() {
		return data;
	}
}
