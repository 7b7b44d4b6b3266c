/*
 * Loads two server data blocks, character part slots and character image frames, each sent as an
 * int length followed by that many bytes. loadParts and loadCharImages follow one pattern: a null
 * stream asks the server for the block; otherwise readBytes collects the payload and hands it to
 * parseParts or BigImageLoader. The matching loadedFlags entry is then set and, on request, the
 * data version is saved. parseParts fills the shared static parts table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class CharPartData
{
	// Static members (char part loading)
	private static final void parseParts(byte[] buffer)
	{
		DataInputStream dataStream = null;

		try
		{
			dataStream = new DataInputStream(new ByteArrayInputStream(buffer));

			// Layout: a short type count, then one byte per type; each slot takes four bytes
			// (short id, byte state, byte flags), and the SlotTable built for that type decides
			// how many slots there are.
			int type_count = dataStream.readShort();
			// parts is replaced before parsing starts, so a payload that ends early leaves a
			// partly filled table.
			parts = new SlotTable[type_count];

			// Per-type
			for (int i = 0; i < type_count; i++)
			{
				byte type = dataStream.readByte();
				parts[i] = new SlotTable(type);

				// Per-part-values
				for (int n = 0; n < parts[i].slots.length; n++)
				{
					parts[i].slots[n] = new Slot();
					parts[i].slots[n].id    = dataStream.readShort();
					parts[i].slots[n].state = dataStream.readByte();
					parts[i].slots[n].flags = dataStream.readByte();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				dataStream.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public static final void loadParts
	(DataInputStream dataStream, boolean saveStream)
	{
		if (dataStream == null)
		{
			ServerCommands.getInstance().sendGetData((byte) 7);
			return;
		}

		try
		{
			// Read: buffer size & bytes
			int bufferSize = dataStream.readInt();
			DataInputStream buffer = dataStream;
			byte[] array = null;

			try
			{
				if (bufferSize > 0)
				{
					array = readBytes(buffer, bufferSize);
				}
				parseParts(array);
			}
			catch (Exception ex)
			{
				// Skip
			}

			// The flag is set even when reading or parsing the payload failed, because the inner
			// catch swallows that error.
			ServerCommands.getInstance().loadedFlags[7] = true;

			if (!saveStream)
			{
				return;
			}

			SettingsStore.saveShort(ServerCommands.dataVersion7, "vercharPart");
		}
		catch (Exception ex)
		{
			return;
		}
	}

	public static final void loadCharImages
	(DataInputStream dataStream, boolean saveStream)
	{
		if (dataStream == null)
		{
			ServerCommands.getInstance().sendGetData((byte) 13);
			return;
		}

		try
		{
			// Read: buffer size & bytes
			int bufferSize = dataStream.readInt();
			DataInputStream buffer = dataStream;
			byte[] array = null;

			try
			{
				if (bufferSize > 0)
				{
					array = readBytes(buffer, bufferSize);
				}
				BigImageLoader.loadFrameData(array);
			}
			catch (Exception ex)
			{
				// Skip
			}

			ServerCommands.getInstance().loadedFlags[13] = true;

			if (!saveStream)
			{
				return;
			}

			SettingsStore.saveShort(ServerCommands.dataVersion13, "verdatacharImage");
		}
		catch (Exception ex)
		{
			return;
		}
	}

	// Reads up to size bytes, growing the buffer only as data arrives
	private static byte[] readBytes(DataInputStream in, int size)
					throws IOException
	{
		// Example: a size of 10000 is read as 4096, 4096 and then 1808 bytes; an early end of
		// stream stops the loop and returns only the bytes that arrived.
		byte[] chunk = new byte[4096];
		ByteArrayOutputStream out =
						new ByteArrayOutputStream(Math.min(size, chunk.length));
		int remaining = size;
		while (remaining > 0)
		{
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
			{
				break;
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public static SlotTable[] parts;
}
