package compat;

import base.AbstractBase;

/**
 * Abstract and empty; adds no members to AbstractBase beyond its type.
 */
public abstract class PlaceholderBaseL extends AbstractBase {

}
