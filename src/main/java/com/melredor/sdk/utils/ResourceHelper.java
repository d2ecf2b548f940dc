package com.melredor.sdk.utils;

/**
 * The SDK's name for com.solnomex.utils.ResourceHelper: getIdentifier(context, "R.type.name").
 */
public class ResourceHelper extends com.solnomex.utils.ResourceHelper {
}
