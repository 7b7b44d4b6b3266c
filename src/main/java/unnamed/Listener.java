package unnamed;

// Type of Button.listener: a receiver of button presses. Buttons deliver their
// command through WidgetRenderer.onPointerPress(commandId, commandParam).
public interface Listener {
}
