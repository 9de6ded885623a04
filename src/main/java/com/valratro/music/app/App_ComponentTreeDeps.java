/*
 * Empty final class that declares no fields, methods or constructors.
 */
package com.valratro.music.app;

public final class App_ComponentTreeDeps {
}
