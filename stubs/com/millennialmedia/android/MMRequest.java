// Stand-in for the Millennial Media ad SDK's request, which can't be had here: it carries nothing.
package com.millennialmedia.android;

public class MMRequest {
}
