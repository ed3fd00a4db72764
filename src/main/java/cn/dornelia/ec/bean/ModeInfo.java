/*
 * Empty class with no fields or methods, so it holds no data.
 */
package cn.dornelia.ec.bean;

public class ModeInfo 
{
}
