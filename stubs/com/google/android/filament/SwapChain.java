// Stand-in for Filament's SwapChain (see README): a token that a surface exists.
package com.google.android.filament;

public class SwapChain {}
