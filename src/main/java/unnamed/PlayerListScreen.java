package unnamed;

// Screen for the player lists the server sends (global command 32).
public final class PlayerListScreen extends MainScreen {
}
