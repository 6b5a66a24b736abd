package com.garlevel.niplj.generic;

import java.util.Properties;

/**
 * The properties that the beans load (toolbar buttons, international texts).
 */
public class NG_Properties extends Properties
{
}
