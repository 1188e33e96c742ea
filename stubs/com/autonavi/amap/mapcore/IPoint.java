// Stand-in for the AMap engine's integer point (part of the renderer stand-in).
package com.autonavi.amap.mapcore;

import android.graphics.Point;

public class IPoint extends Point {
}
