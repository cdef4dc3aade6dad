/*
 * Stores a surface with its shared surfaces, mirror mode, group id and dynamic range, unchecked.
 */
package cameraimpl

import camera.DynamicRange

class OutputConfig(
        @JvmField val surface: DeferrableSurface,
        @JvmField val sharedSurfaces: List<DeferrableSurface>,
        @JvmField val mirrorMode: Int,
        @JvmField val surfaceGroupId: Int,
        @JvmField val dynamicRange: DynamicRange
)
