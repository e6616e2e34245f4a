/*
 * Callback contract that receives one JSON string for each operation.
 */
package ygdj.o2o.online;

public interface JsInterface {
	public void operation(String json);
}
