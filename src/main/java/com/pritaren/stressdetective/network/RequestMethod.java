/*
 * The HTTP verbs HttpRestConnection can send. Only POST carries form fields.
 */
package com.pritaren.stressdetective.network;

public enum RequestMethod {
	GET, POST, PUT, DELETE
}
