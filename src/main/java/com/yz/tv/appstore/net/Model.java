/*
 * Marker interface that makes request and response models Serializable.
 */
package com.yz.tv.appstore.net;

import java.io.Serializable;

public interface Model extends Serializable {

}
