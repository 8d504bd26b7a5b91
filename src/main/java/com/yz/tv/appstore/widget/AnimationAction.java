/*
 * Two-value enum naming an animation command: START or STOP.
 */
package com.yz.tv.appstore.widget;

/** 动画操作 */
enum AnimationAction {
	START, STOP
}
