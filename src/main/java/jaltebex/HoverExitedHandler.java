package jaltebex;

import javafx.scene.Node;

// The mouse exited handler of HoverButton.setHoverGraphic; its work is reached only through hidden call sites.
class HoverExitedHandler {
    final HoverButton owner;
    final HoverButton button;
    final Node graphic;

    HoverExitedHandler(HoverButton owner, HoverButton button, Node graphic) {
        this.owner = owner;
        this.button = button;
        this.graphic = graphic;
    }
}
