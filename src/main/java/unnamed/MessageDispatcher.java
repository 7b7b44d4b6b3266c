/*
 * Routes incoming server messages, each a DataStream with a type code, to handlers on
 * ServerMessageHandler or GameCanvas.effectManager. One lazily created instance is used through
 * getInstance. A static paused flag diverts dispatch into a queue, which flushQueue later replays
 * in arrival order. Types -3 and -2 carry a second byte that picks a map or global sub-handler.
 * Handler exceptions are caught and printed, so a failing message does not stop later ones.
 */
package unnamed;

public final class MessageDispatcher extends NetCommand
{
	// The singleton instance for this class.
	private static MessageDispatcher instance;

	/**
	 * Gets the single instance of MessageDispatcher.
	 *
	 */
	public static MessageDispatcher getInstance()
	{
		// The first call creates the instance; later calls return the same one.
		if (instance == null)
		{
			instance = new MessageDispatcher();
		}

		return instance;
	}

	/**
	 * Instantiates a new message dispatcher.
	 *
	 */
	public MessageDispatcher()
	{
		// The queue exists from construction, so dispatch can queue from its very first call.
		this.ticker = new Ticker();
		this.queue = new VectorList("vecWait");
	}

	private Ticker ticker;

	// ------------------------------------------------------------
	// Handlers: send chat message
	//

	public final void sendChat()
	{
		String dialogText = Strings.defaultChatText;
		// Pending text is used only when it is longer than 10 characters; it is then cleared, so
		// the next call falls back to the default text.
		if ((GameCanvas.pendingDialogText != null) &&
						(GameCanvas.pendingDialogText.length() > 10))
		{
			dialogText = GameCanvas.pendingDialogText;
			GameCanvas.pendingDialogText = "";
		}

		VectorList listDialogItem = new VectorList();
		// The dialog offers a single item, the game world's commandSkill.
		listDialogItem.add(GameCanvas.gameWorld.commandSkill);

		GameCanvas.showDialog(
						dialogText,
						listDialogItem,
						false, false
		);
	}

	public final void closeSession()
	{
		// closeSession only shows the global dialog; it does not touch the queue or the paused
		// flag.
		GameCanvas.showGlobalDialog();
	}

	// Executes the messages that were queued while paused
	public final void flushQueue()
	{
		if (paused)
		{
			return;
		}

		int i = 0;
		// The index stays 0 because each dispatched message is removed and the next one shifts to
		// the front; if a handler sets paused again, the loop stops and the rest stays queued in
		// order.
		while (!paused && i < this.queue.size())
		{
			DataStream stream = (DataStream)
							this.queue.get(i);
			this.dispatch(stream);
			// Removal happens after dispatch and is by object, so a message whose handler throws
			// is still removed, since dispatch catches handler exceptions itself.
			this.queue.remove(stream);
		}
	}

	// ------------------------------------------------------------
	// Switch: receive message id
	//

	// Handle messages received from server (switch)
	// While paused, messages are queued until flushQueue
	public final void dispatch(DataStream stream)
	{
		// While paused, the stream is stored unread and handled later by flushQueue in arrival
		// order.
		if (paused)
		{
			if (paused)
			{
				queue.add(stream);
				(new StringBuffer("---add msg:")).append(
								queue.size()).append(":  ").append(
								stream.type);
			}
			return;
		}

		try
		{
			if (NetCommand.isLoggedCommand(stream.type))
			{
				(new StringBuffer("cmd <--- ")).append(
								stream.type);
			}

			// Each case returns at once; type codes with no case, such as -125 or 1, are ignored.
			switch (stream.type)
			{
				case -127:
					ServerMessageHandler.handleCommandMinus127(stream);
					return;

				case -126:
					// -126 refreshes character info without reading the stream.
					ServerMessageHandler.refreshCharInfo();
					return;

				case -124:
					ServerMessageHandler.handleCommandMinus124(stream);
					return;

				case -123:
					ServerMessageHandler.handleCommandMinus123(stream);
					return;

				case -122:
					ServerMessageHandler.handleCommandMinus122(stream);
					return;

				case -120:
					ServerMessageHandler.handleCommandMinus120(stream);
					return;

				case -119:
					// -119, -11 and -9 go to effectManager instead of ServerMessageHandler.
					GameCanvas.effectManager.handleCommandMinus119(stream);
					return;

				case -117:
					ServerMessageHandler.handleCommandMinus117(stream);
					return;

				case -115:
					ServerMessageHandler.handleCommandMinus115(stream);
					return;

				case -12:
					ServerMessageHandler.handleCommandMinus12(stream);
					return;

				case -11:
					GameCanvas.effectManager.handleCommandMinus11(stream);
					return;

				case -10:
					ServerMessageHandler.handleCommandMinus10(stream);
					return;

				case -9:
					GameCanvas.effectManager.handleCommandMinus9(stream);
					return;

				// ------------------------------------------------------------
				// Sub-commands: map
				// ------------------------------------------------------------

				case -3:
				{
					try
					{
						// The sub-command byte is consumed here, so map handlers read the stream
						// from just after it.
						byte subCommand = stream.getInput().readByte();
						if (NetCommand.isLoggedCommand(subCommand))
						{
							(new StringBuffer("cmd <--- ")).append(
											subCommand).append("  (map)");
						}

						// Unknown sub-commands fall to default and are dropped silently.
						switch (subCommand)
						{
							case 1:
								GameCanvas.effectManager.handleMapCommand1(stream);
								break;
							case 2:
								GameCanvas.effectManager.handleMapCommand2(stream);
								break;
							case 3:
								ServerMessageHandler.handleMapCommand3(stream);
								break;
							case 4:
								ServerMessageHandler.handleMapCommand4(stream);
								break;
							case 5:
								ServerMessageHandler.handleMapCommand5(stream);
								break;
							case 6:
								ServerMessageHandler.handleMapCommand6(stream);
								break;
							case 7:
								ServerMessageHandler.handleMapCommand7(stream);
								break;
							case 8:
								ServerMessageHandler.handleMapCommand8(stream);
								break;
							case 12:
								ServerMessageHandler.handleMapCommand12(stream);
								break;
							case 21:
								ServerMessageHandler.handleMapCommand21(stream);
								break;
							case 22:
								ServerMessageHandler.handleMapCommand22(stream);
								break;
							case 23:
								ServerMessageHandler.handleMapCommand23(stream);
								break;
							case 25:
								ServerMessageHandler.handleMapCommand25(stream);
								break;
							case 26:
								ServerMessageHandler.handleMapCommand26(stream);
								break;
							case 27:
								ServerMessageHandler.handleMapCommand27(stream);
								break;
							case 28:
								ServerMessageHandler.handleMapCommand28(stream);
								break;
							case 29:
								GameCanvas.effectManager.handleMapCommand29(stream);
								break;
							case 30:
								ServerMessageHandler.handleMapCommand30(stream);
								break;
							case 31:
								ServerMessageHandler.handleMapCommand31(stream);
								break;
							case 32:
								ServerMessageHandler.handleMapCommand32(stream);
								break;
							case 33:
								ServerMessageHandler.handleMapCommand33(stream);
								break;
							case 34:
								ServerMessageHandler.readNearbyObject(stream, false);
								break;
							default:
								break;
						}
					}
					catch (Exception e)
					{
						(new StringBuffer("Err messageSubCommand_Map:")).append(
										stream.type);
						e.printStackTrace();
					}
					// Errors in a map sub-command are printed by the inner catch, so they never
					// reach the outer one.
					return;
				}

				// ------------------------------------------------------------
				// Sub-commands: global
				// ------------------------------------------------------------

				case -2:
				{
					try
					{
						// As with map messages, the sub-command byte is read before the global
						// handler sees the stream.
						byte subCommand = stream.getInput().readByte();
						if (NetCommand.isLoggedCommand(subCommand))
						{
							(new StringBuffer("cmd <--- ")).append(
											subCommand).append("  (global)");
						}

						switch (subCommand)
						{
							case 1:
								GameCanvas.effectManager.handleGlobalCommand1(stream);
								break;
							case 2:
								// Sub-commands 2, 29 and 36 share one effect handler and are told
								// apart by the byte passed: 0, 1 and 4.
								GameCanvas.effectManager.handleGlobalCommand(stream, (byte) 0);
								break;
							case 3:
								ServerMessageHandler.handleGlobalCommand3(stream);
								break;
							case 4:
								GameCanvas.effectManager.handleGlobalCommand4(stream);
								break;
							case 5:
								ServerMessageHandler.handleGlobalCommand5(stream);
								break;
							case 7:
								GameCanvas.effectManager.handleGlobalCommand7(stream);
								break;
							case 11:
								GameCanvas.effectManager.handleGlobalCommand11(stream);
								break;
							case 13:
								ServerMessageHandler.handleGlobalCommand13(stream);
								break;
							case 14:
								GameCanvas.effectManager.handleGlobalCommand14(stream);
								break;
							case 17:
								GameCanvas.effectManager.handleGlobalCommand17(stream);
								break;
							case 20:
								ServerMessageHandler.handleGlobalCommand20(stream);
								break;
							case 22:
								ServerMessageHandler.handleGlobalCommand22(stream);
								break;
							case 23:
								ServerMessageHandler.handleGlobalCommand23(stream);
								break;
							case 24:
								ServerMessageHandler.handleGlobalCommand24(stream);
								break;
							case 25:
								ServerMessageHandler.handleGlobalCommand25(stream);
								break;
							case 26:
								ServerMessageHandler.handleGlobalCommand26(stream);
								break;
							case 27:
								ServerMessageHandler.handleGlobalCommand27(stream);
								break;
							case 28:
								GameCanvas.effectManager.handleGlobalCommand28(stream);
								break;
							case 29:
								GameCanvas.effectManager.handleGlobalCommand(stream, (byte) 1);
								break;
							case 30:
								ServerMessageHandler.handleGlobalCommand30(stream);
								break;
							case 31:
								ServerMessageHandler.handleGlobalCommand31(stream);
								break;
							case 32:
								ServerMessageHandler.handleGlobalCommand32(stream);
								break;
							case 33:
								GameCanvas.effectManager.handleGlobalCommand33(stream);
								break;
							case 34:
								GameCanvas.effectManager.handleGlobalCommand34(stream);
								break;
							case 35:
								ServerMessageHandler.handleGlobalCommand35(stream);
								break;
							case 36:
								GameCanvas.effectManager.handleGlobalCommand(stream, (byte) 4);
								break;
							default:
								break;
						}
					}
					catch (Exception e)
					{
						(new StringBuffer("Err messageSubCommand_Global:")).append(
										stream.type);
						e.printStackTrace();
					}
					return;
				}

				case 0:
					// 0, 6 and 7 are the only positive type codes that are routed.
					ServerMessageHandler.handleCommand0(stream);
					return;

				case 6:
					ServerMessageHandler.handleCommand6(stream);
					return;

				case 7:
					ServerMessageHandler.handleCommand7(stream);
					return;

				default:
					return;
			}
		}
		catch (Exception e)
		{
			(new StringBuffer("Err onMessage cmd:")).append(stream.type);
			// A failure in a top-level handler is printed here, and the message is dropped rather
			// than re-queued.
			e.printStackTrace();
		}
	}

	/**
	 * The waiting queue of messages to be executed.
	 */
	private VectorList queue;

	// Is this class paused 
	public static boolean paused = false;
}
