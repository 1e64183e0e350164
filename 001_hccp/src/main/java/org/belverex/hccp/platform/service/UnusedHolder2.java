/*
 * Declares an empty final class with no fields or methods.
 */
package org.belverex.hccp.platform.service;

final class UnusedHolder2
{
	
}
