package com.pridalio.android.gamebase.webprotocol;

/**
 * onestore:// URLs go to the ONE store app, as any scheme the web view does not load.
 */
public class OneStoreProtocol extends WebSchemeProtocol {
}
