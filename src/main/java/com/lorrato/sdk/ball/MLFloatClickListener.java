/*
 * Callback for a release that did not move, receiving the floating view that was tapped.
 */
package com.lorrato.sdk.ball;

public interface MLFloatClickListener {
   void onClick(FloatingMagnetView magnetView);
}
