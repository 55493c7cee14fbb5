// Stand-in for Create's VirtualRenderWorld; nothing is drawn here.
package com.simibubi.create.foundation.virtualWorld;

public class VirtualRenderWorld {
}
