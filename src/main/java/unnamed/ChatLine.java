/*
 * Builds chat messages as runs of ChatLine rows in a VectorList, then lays out, measures,
 * navigates and removes those runs. Each message becomes a header row, one row per wrapped text
 * line painted on a coloured bubble, a time row and a 2-pixel footer. Only the header carries the
 * run's row count in lines. findLine and sumHeight rely on that count to find and measure whole
 * messages. drawLines positions rows top to bottom by chaining each row's y from the row before
 * it. The sender is treated as the local player when its id equals GameScreen2.currentMap.id.
 */
package unnamed;

public final class ChatLine {
   private static byte TYPE_NONE = 0;
   public static byte TYPE_NORMAL = 1;
   public static byte TYPE_CHAT = 2;
   /**
    * Picks the drawing path in drawLines: TYPE_CHAT rows get a left gutter for the panel, and any
    * other value uses the indented bubble layout.
    */
   private byte type;
   private String text;
   /**
    * Non-zero only on a header row, where it holds the size of the whole message run, for example
    * 5 for a two-line message; findLine treats only rows with a value above zero as message
    * starts.
    */
   private int lines;
   /**
    * Written by drawLines on every pass, including for rows that are not painted, so it is only
    * valid after a draw.
    */
   public int y;
   private int height;
   private int align;
   /**
    * Used as the bubble fill colour passed to setColor, not as an image index.
    */
   private int icon;
   private short itemId;
   /**
    * When not -1, drawLines rebuilds text from it on each paint so the "time ago" label stays
    * current.
    */
   private long timestamp = -1L;
   private Font font;
   /**
    * Shifts the bubble right in the non-chat layout so the local player's own messages sit on the
    * other side.
    */
   private boolean self = false;
   /**
    * Left gutter shared by wrapping, bubble width and text position; a quarter of it, 7, is the
    * non-chat indent.
    */
   private static int padding = 30;
   public Icon panel;

   // a height of 0 or less takes the font's height; a background colour of -1 means no bubble
   private ChatLine(short itemId, int lines, byte type, int senderId, String text, int fontIndex, int fontStyle, int align, int height, int icon) {
      this.itemId = itemId;
      this.lines = lines;
      this.type = type;
      if (senderId == GameScreen2.currentMap.id) {
         this.self = true;
      }

      this.text = text;
      this.font = WidgetRenderer.getFont(fontIndex, fontStyle);
      if (height > 0) {
         this.height = height;
      } else {
         this.height = this.font.getHeight();
      }

      this.align = align;
      this.icon = icon;
      // The bubble adds 2 pixels so the filled round rect has room around the glyphs.
      if (icon != -1) {
         this.height += 2;
      }

      this.panel = null;
   }

   public static void addTimedMessage(short id, int senderId, String senderName, String message, byte colorIndex, long time, int width) {
      int fontIndex = WidgetRenderer.mapIndex(colorIndex);
      // Wrap width leaves the gutter plus 10 pixels, e.g. width 200 wraps at 160.
      String[] wrapped = Font.textWrapper.wrap(message, width - padding - 10);
      // Header, wrapped rows, time row and footer: a message wrapped to 2 rows gives a count of 5.
      int lineCount = 3 + wrapped.length;
      boolean fromSelf = false;
      if (senderId == GameScreen2.currentMap.id) {
         fromSelf = true;
      }

      // Other senders get a header showing their name at the font's height; the local player's
      // header is an empty 7-pixel spacer instead.
      if (!fromSelf) {
         ChatLine header = new ChatLine((short)0, lineCount, (byte)0, senderId, senderName, fontIndex, 2, 0, 0, -1);
         GameScreen2.currentMap.clan.messages.add(header);
      } else {
         ChatLine header = new ChatLine((short)0, lineCount, (byte)0, senderId, "", fontIndex, 2, 0, 7, -1);
         GameScreen2.currentMap.clan.messages.add(header);
      }

      int bubbleColor = -12698050;
      if (fromSelf) {
         bubbleColor = -12698050;
      }

      for(int index = 0; index < wrapped.length; ++index) {
         ChatLine line = new ChatLine((short)0, 0, (byte)0, senderId, wrapped[index], 0, 0, 0, 0, bubbleColor);
         GameScreen2.currentMap.clan.messages.add(line);
      }

      // The time row here stores -1 in lines, which findLine still skips because it stops only at
      // rows with lines above zero.
      String timeText = GameUtils.formatTimeAgo(time);
      ChatLine timeLine;
      (timeLine = new ChatLine((short)0, -1, (byte)0, senderId, timeText, 4, 0, 1, 0, -1)).timestamp = time;
      GameScreen2.currentMap.clan.messages.add(timeLine);
      // Empty 2-pixel footer separating this message from the next.
      ChatLine footer = new ChatLine((short)0, 0, (byte)0, senderId, "", fontIndex, 2, 0, 2, -1);
      GameScreen2.currentMap.clan.messages.add(footer);
   }

   public static void addMessageWithIcon(short id, VectorList target, byte type, Icon panel, int senderId, String senderName, String message, long time, int width, int fontIndex, int unused, int bubbleColor) {
      String[] wrapped = Font.textWrapper.wrap(message, width - padding - 10);
      int lineCount = 3 + wrapped.length;
      boolean fromSelf = false;
      if (senderId == GameScreen2.currentMap.id) {
         fromSelf = true;
      }

      // The panel goes on the header row only, and drawLines paints it just in the TYPE_CHAT path,
      // 30 pixels below that row's top.
      if (!fromSelf) {
         ChatLine header;
         (header = new ChatLine(id, lineCount, type, senderId, senderName, fontIndex, 2, 0, 0, -1)).panel = panel;
         target.add(header);
      } else {
         ChatLine header;
         (header = new ChatLine(id, lineCount, type, senderId, "", fontIndex, 2, 0, 7, -1)).panel = panel;
         target.add(header);
      }

      for(int index = 0; index < wrapped.length; ++index) {
         target.add(new ChatLine(id, 0, type, senderId, wrapped[index], 0, 0, 0, 0, bubbleColor));
      }

      String timeText = GameUtils.formatTimeAgo(time);
      ChatLine timeLine;
      (timeLine = new ChatLine(id, 0, type, senderId, timeText, 4, 0, 1, 0, -1)).timestamp = time;
      target.add(timeLine);
      target.add(new ChatLine(id, 0, type, senderId, "", fontIndex, 2, 0, 2, -1));
   }

   /**
    * Builds the same five-part run as addMessageWithIcon, without a panel on the header.
    */
   public static void addMessage(short id, VectorList target, byte type, int senderId, String senderName, String message, long time, int width, int fontIndex, int unused, int bubbleColor) {
      String[] wrapped = Font.textWrapper.wrap(message, width - padding - 10);
      int lineCount = 3 + wrapped.length;
      boolean fromSelf = false;
      if (senderId == GameScreen2.currentMap.id) {
         fromSelf = true;
      }

      if (!fromSelf) {
         target.add(new ChatLine(id, lineCount, type, senderId, senderName, fontIndex, 2, 0, 0, -1));
      } else {
         target.add(new ChatLine(id, lineCount, type, senderId, "", fontIndex, 2, 0, 7, -1));
      }

      for(int index = 0; index < wrapped.length; ++index) {
         target.add(new ChatLine(id, 0, type, senderId, wrapped[index], 0, 0, 0, 0, bubbleColor));
      }

      String timeText = GameUtils.formatTimeAgo(time);
      ChatLine timeLine;
      (timeLine = new ChatLine(id, 0, type, senderId, timeText, 4, 0, 1, 0, -1)).timestamp = time;
      target.add(timeLine);
      target.add(new ChatLine(id, 0, type, senderId, "", fontIndex, 2, 0, 2, -1));
   }

   /**
    * Sums the heights of rows 0 to count-1, skipping null entries, which gives the y offset of row
    * count from the top of the list.
    */
   public static int countHeight(int count, VectorList lines) {
      int total = 0;

      for(int index = 0; index < count; ++index) {
         ChatLine line;
         if ((line = (ChatLine)lines.get(index)) != null) {
            total += line.height;
         }
      }

      return total;
   }

   public static int sumHeight(int start, VectorList lines) {
      int total = 0;
      int end = 0;
      ChatLine first;
      if ((first = (ChatLine)lines.get(start)) != null) {
         end = start + first.lines;
      }

      if (end > 0) {
         for(int index = start; index < end; ++index) {
            ChatLine line;
            if ((line = (ChatLine)lines.get(index)) != null) {
               total += line.height;
            }
         }

         return total;
      } else {
         return total;
      }
   }

   /**
    * Paints every row in list order; x and y are the list's origin, and clipTop and clipBottom
    * bound the visible window.
    */
   public static void drawLines(ScaledGraphics g, VectorList lines, int x, int y, int width, int clipTop, int clipBottom) {
      for(int index = 0; index < lines.size(); ++index) {
         ChatLine line = (ChatLine)lines.get(index);
         ChatLine previous;
         // When a previous row exists, this row starts directly under it; otherwise the caller's y
         // is kept.
         if ((previous = (ChatLine)lines.get(index - 1)) != null) {
            y = previous.y + previous.height;
         }

         // Stored even for rows that are not painted, because the next row positions itself from
         // this value.
         line.y = y;
         // only lines near the visible area are drawn
         boolean visible = false;
         if (y > clipTop - 20 && y < clipBottom + 20) {
            visible = true;
         }

         if (visible) {
            if (line.type == TYPE_CHAT) {
               // Refreshing here, only for visible rows, keeps off-screen time labels from being
               // reformatted each frame.
               if (line.timestamp != -1L) {
                  line.text = GameUtils.formatTimeAgo(line.timestamp);
               }

               if (line.panel != null) {
                  line.panel.sprite.paintFrameAt(g, x + 10, y + 30, 0, true);
               }

               int textX = x + padding;
               // Chat bubbles span from the gutter to the right edge, width minus 30 pixels.
               if (line.icon != -1) {
                  int bubbleWidth = width - padding;
                  g.setColor(line.icon);
                  g.fillRoundRect(textX, y, bubbleWidth, line.height, 4, 4);
               }

               // Align 1 anchors the text at the right edge and 2 at the centre; the same value is
               // passed to drawString as its anchor.
               if (line.align == 1) {
                  textX = x + width;
               } else if (line.align == 2) {
                  textX = x + width / 2;
               }

               line.font.drawString(g, line.text, textX + 3, y, line.align);
            } else {
               // With padding 30 the indent is 7, so other senders' bubbles start at x+7 and the
               // local player's at x+23.
               int indent = padding / 4;
               if (line.timestamp != -1L) {
                  line.text = GameUtils.formatTimeAgo(line.timestamp);
               }

               if (line.icon != -1) {
                  int bubbleX = x + indent;
                  int bubbleWidth = width - padding;
                  if (line.self) {
                     bubbleX = x + padding - indent;
                  }

                  g.setColor(line.icon);
                  // The fill extends 3 pixels past the text on each side, so the bubble is 6
                  // pixels wider than the text column.
                  g.fillRoundRect(bubbleX - 3, y, bubbleWidth + 6, line.height, 4, 4);
                  line.font.drawString(g, line.text, bubbleX, y, line.align);
               } else {
                  int textX = x;
                  if (line.align == 1) {
                     textX = x + width;
                  } else if (line.align == 2) {
                     textX = x + width / 2;
                  }

                  line.font.drawString(g, line.text, textX, y, line.align);
               }
            }
         }
      }

   }

   /**
    * Returns the index of the nearest message header. Direction 0 searches forward from current+1,
    * clamped to the last index. Direction 1 searches back from current-1, clamped to 0. Direction
    * 2 searches back from current itself. current is returned when nothing matches or for any
    * other direction.
    */
   public static int findLine(int direction, VectorList lines, int current) {
      int start;
      ChatLine line;
      if (direction == 0) {
         if ((start = current + 1) > lines.size() - 1) {
            start = lines.size() - 1;
         }

         for(int index = start; index < lines.size(); ++index) {
            if ((line = (ChatLine)lines.get(index)) != null && line.lines > 0) {
               return index;
            }
         }

         return current;
      } else if (direction == 1) {
         if ((start = current - 1) < 0) {
            start = 0;
         }

         for(int index = start; index >= 0; --index) {
            if ((line = (ChatLine)lines.get(index)) != null && line.lines > 0) {
               return index;
            }
         }

         return current;
      } else if (direction == 2) {
         start = current;
         if (current < 0) {
            start = 0;
         }

         for(int index = start; index >= 0; --index) {
            if ((line = (ChatLine)lines.get(index)) != null && line.lines > 0) {
               return index;
            }
         }

         return current;
      } else {
         return current;
      }
   }

   /**
    * Bounds-checked lookup that returns null instead of reading outside the list.
    */
   public static ChatLine getLine(VectorList lines, int index) {
      if (index >= 0 && index < lines.size()) {
         ChatLine line;
         if ((line = (ChatLine)lines.get(index)) != null) {
            return line;
         }
      }

      return null;
   }

   /**
    * Returns a new, empty list on each call.
    */
   public final VectorList getActionChat() {
      VectorList actions = new VectorList("action chat");

      return actions;
   }

   /**
    * Drops every row tagged with itemId, so a whole message run added under one id disappears
    * together.
    */
   public static void removeLinesById(VectorList lines, short itemId) {
      for(int index = 0; index < lines.size(); ++index) {
         ChatLine line;
         if ((line = (ChatLine)lines.get(index)) != null && line.itemId == itemId) {
            lines.remove(line);
            // Stepping back keeps the row that shifted into the removed slot from being skipped.
            --index;
         }
      }

   }
}
