/*
 * Declares an empty class with no fields or methods.
 */
package com.ixrorio.script.formatters.legacy;

public class ScriptHGenerator 
{

}
