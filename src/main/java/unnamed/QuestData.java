/*
 * Reads the quest catalog from a server stream into QuestData records and publishes it as
 * ObjQuest.catalog. A null stream requests block 9 from the server instead. For quests of type 2,
 * the constructor also splits params into killType and killCount. loadIcon fetches a quest icon
 * through ResourceLoader.
 */
package unnamed;

import java.io.DataInputStream;

public final class QuestData
{
	// Static members (quest loading)
	public static final void load
	(DataInputStream dataStream, boolean saveStream)
	{
		try
		{
			if (dataStream == null)
			{
				ServerCommands.getInstance().sendGetData((byte) 9);
				return;
			}

			VectorList vecQuest = new VectorList("LoadDataObjQuest");

			// Per quest: a short id, a UTF title, a short level, a byte category, a byte type, UTF
			// params, a byte count of UTF descriptions, then a short parameter.
			int count = dataStream.readShort();

			for (int i = 0; i < count; i++)
			{
				short questId = dataStream.readShort();
				String title = dataStream.readUTF();
				short level = dataStream.readShort();

				byte category = dataStream.readByte();
				byte type = dataStream.readByte();
				String params = dataStream.readUTF();

				int descCount = dataStream.readByte();
				String descriptions[] = new String[descCount];

				for (int n = 0; n < descriptions.length; n++)
				{
					descriptions[n] = dataStream.readUTF();
				}

				short questParam = dataStream.readShort();
				QuestData questData = new QuestData(
								questId, title, level, category, type, params,
								descriptions, questParam
				);

				vecQuest.add(questData);
			}

			// The catalog and the loaded flag change only after every record is read, so a failure
			// midway leaves the previous catalog in place and the flag unset.
			ObjQuest.catalog = vecQuest;
			ServerCommands.getInstance().loadedFlags[9]
							= true;

			if (saveStream)
			{
				SettingsStore.saveShort(ServerCommands.dataVersion9,
								"verdataObjQuest");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private QuestData
	(short questId, String title, short level,
	 byte category, byte type, String params,
	 String arrayDescription[], int questParam)
	{
		this.questId = questId;
		this.title = title;
		this.level = level;

		this.category = category;
		this.type = type;
		this.params = params;

		if (this.type == 2)
		{
			parseParams(this.params);
		}

		this.questParam = questParam;
	}

	// Kill type (index) and kill count, parsed from a comma separated string
	private void parseParams(String params)
	{
		if ((params == null) || params.equals(""))
		{
			return;
		}

		// Empty pieces stay 0. Examples: "5,10" gives killType 5 and killCount 10; "7" gives
		// killType 7 and killCount 1; values past the second are ignored.
		String arrayParam[] = GameUtils.splitString(params, ",", 0);
		int arrayNumber[] = new int[arrayParam.length];
		for (int i = 0; i < arrayParam.length; i++)
		{
			if (!arrayParam[i].equals(""))
			{
				arrayNumber[i] = Integer.parseInt(arrayParam[i]);
			}
		}

		if (arrayNumber.length >= 2)
		{
			this.killType = (short) arrayNumber[0];
			this.killCount = arrayNumber[1];
		}
		else
		{
			this.killType = (short) arrayNumber[0];
			this.killCount = 1;
		}
	}

	public static StateTimer loadIcon (short index)
	{
		return ResourceLoader.load((byte) 10,
						   index, ResourceLoader.defaultSprite);
	}

	public int questId;
	public String title;
	public short level;

	public byte category;
	public byte type;
	public String params;
	public int questParam;

	public int killCount;

	public short killType;
}
