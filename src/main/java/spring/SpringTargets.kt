package spring

import androidx.dynamicanimation.animation.DynamicAnimation

/** The properties a spring brings back after a press: scale X and scale Y. */
fun loadSpringTargets(): Pair<DynamicAnimation.ViewProperty, DynamicAnimation.ViewProperty> =
    DynamicAnimation.SCALE_X to DynamicAnimation.SCALE_Y
