package jaltebex;

import javafx.scene.Node;

// The mouse entered handler of HoverButton.setHoverGraphic; its work is reached only through hidden call sites.
class HoverEnteredHandler {
    final HoverButton owner;
    final HoverButton button;
    final Node graphic;

    HoverEnteredHandler(HoverButton owner, HoverButton button, Node graphic) {
        this.owner = owner;
        this.button = button;
        this.graphic = graphic;
    }
}
