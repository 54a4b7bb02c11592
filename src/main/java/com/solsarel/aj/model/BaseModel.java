/*
 * Empty base class that only implements Serializable and fixes its serialVersionUID.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

/**
 * 基类Model
 * 
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
