/*
 * Decides what to show for a requested dialog name by comparing it, in order, with five names held
 * in a packed string table. Three names each run their own action through the starter, one opens
 * the plugin manager and one opens the full settings dialog, both for the default project. Any
 * other name, null included, shows an error dialog and returns exit code 1. All names, action ids
 * and message keys come from decryptString. unpackStrings fills packedStrings once, when the
 * file's top-level properties are initialised, and decryptString decodes one slot on demand and
 * caches it in decodedStrings.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.application
import kotlinx.coroutines.CoroutineScope

/**
 * Because it is a suspend (CoroutineScope) -> CliResult, an instance can be called like a lambda
 * with the scope of withContext, as ShowDialogStarter does; invoke just runs invokeSuspend.
 */
internal class ShowDialogStarterProcessExternalCommandLine(
  val requestedDialog: String?,
  val dialogStarter: ShowDialogStarter,
) : suspend (CoroutineScope) -> CliResult {
  override suspend fun invoke(scope: CoroutineScope): CliResult = invokeSuspend()
}

/**
 * The when compares with equals, so a null requestedDialog matches no branch and ends in the error
 * branch; each decryptString call decodes its entry only on first use and then reads the cache.
 */
internal suspend fun ShowDialogStarterProcessExternalCommandLine.invokeSuspend(): CliResult = when (requestedDialog) {
  decryptString(-1268328498, -1268330610, stringSeed) -> {
    // This branch and the two others like it each run a different action through the starter and
    // report success whatever the action does.
    dialogStarter.invokeAction(decryptString(-1268328507, -1268344162, stringSeed))
    CliResult.OK
  }

  decryptString(-1268328499, -1268342816, stringSeed) -> {
    // getServiceAsync suspends until the ProjectManager service is available; the dialog is shown
    // for the default project, not an open one.
    val project = (application as ComponentManagerEx).getServiceAsync(ProjectManager::class.java).defaultProject
    val settings = PluginManagerConfigurable()
    try {
      ShowSettingsUtil.getInstance()
        .editConfigurable(project, settings)
    }
    finally {
      // The finally block disposes the configurable's UI even when showing the dialog throws, so
      // its resources are never left behind.
      settings.disposeUIResources()
    }
    CliResult.OK
  }

  decryptString(-1268328497, 1268330609, stringSeed) -> {
    dialogStarter.invokeAction(decryptString(-1268328506, 1268348727, stringSeed))
    CliResult.OK
  }

  decryptString(-1268328504, -1268328696, stringSeed) -> {
    dialogStarter.invokeAction(decryptString(-1268328505, -1268319608, stringSeed))
    CliResult.OK
  }

  decryptString(-1268328500, 1268318990, stringSeed) -> {
    val project = (application as ComponentManagerEx).getServiceAsync(ProjectManager::class.java).defaultProject
    // The true argument asks for the IDE-wide groups as well as the project's, which is why the
    // test expects both project and IDE settings groups.
    ShowSettingsUtil.getInstance().showSettingsDialog(project,
                                                      *ShowSettingsUtilImpl.getConfigurableGroups(
                                                        project, true))
    CliResult.OK
  }

  else -> {
    // The requested name fills the message's placeholder; when it is null, a fallback string from
    // the table is used instead, so the message never contains the word null.
    val errorMessage = CodeWithMeUnattendedHostBundle.message(decryptString(-1268328512, -1268326130, stringSeed),  // NON-NLS
                                                              requestedDialog ?: decryptString(-1268328511, -1268318437, stringSeed))
    // The dialog title comes from the common bundle, while the text is the same message that goes
    // into the returned result.
    Messages.showErrorDialog(errorMessage,
                             CommonBundle.message(decryptString(-1268328510, -1268348924, stringSeed)))
    // Exit code 1 with the same message tells the caller of a later command line why nothing was
    // shown.
    CliResult(1, errorMessage)
  }
}

/**
 * toInt keeps only the low 32 bits of the Long literal; the seed feeds into both slot selection
 * and key mixing in decryptString.
 */
private val stringSeed: Int = 120273237532023L.toInt()

// Per-position masks applied while unpacking the string table.
private val chunkMasks = intArrayOf(61, 108, 68, 11, 83, 24, 77)

// Substitution table indexed by the first character of a packed string.
private val firstCharShifts = intArrayOf(
  60, 106, 6, 38, 117, 79, 51, 178, 234, 206,
  59, 188, 228, 50, 63, 40, 28, 213, 37, 241,
  107, 68, 1, 139, 144, 220, 92, 197, 72, 12,
  118, 95, 48, 165, 199, 127, 18, 41, 217, 98,
  224, 122, 168, 219, 254, 108, 97, 81, 83, 128,
  194, 143, 19, 67, 85, 103, 73, 167, 170, 16,
  93, 232, 249, 43, 203, 82, 86, 212, 76, 13,
  47, 149, 209, 69, 91, 140, 202, 8, 235, 180,
  142, 96, 162, 23, 186, 211, 126, 250, 99, 137,
  192, 145, 29, 64, 173, 56, 161, 158, 61, 35,
  185, 169, 32, 240, 89, 193, 236, 251, 227, 101,
  36, 164, 157, 55, 124, 208, 130, 15, 65, 25,
  183, 201, 7, 187, 2, 120, 146, 123, 84, 114,
  87, 78, 147, 46, 245, 11, 100, 221, 134, 148,
  138, 24, 22, 20, 216, 125, 252, 58, 31, 231,
  229, 207, 223, 132, 159, 181, 198, 121, 33, 238,
  255, 111, 45, 49, 17, 57, 4, 189, 113, 179,
  74, 105, 154, 104, 3, 14, 163, 246, 184, 0,
  214, 196, 88, 215, 205, 109, 210, 166, 237, 110,
  136, 172, 119, 230, 77, 112, 26, 75, 253, 54,
  34, 204, 222, 66, 53, 62, 182, 171, 135, 175,
  115, 160, 150, 248, 42, 151, 90, 10, 242, 71,
  195, 44, 244, 133, 27, 116, 176, 80, 129, 9,
  102, 247, 153, 233, 152, 70, 30, 218, 21, 39,
  225, 94, 52, 239, 200, 243, 156, 141, 5, 177,
  174, 226, 190, 191, 131, 155,
)

/**
 * Top-level properties are initialised in declaration order, so stringSeed, chunkMasks and
 * firstCharShifts are already set when unpackStrings runs; moving this line above chunkMasks would
 * make unpackStrings read an uninitialised array.
 */
private val packedStrings: Array<String?> = unpackStrings()

/**
 * Has one slot per table entry; a slot stays null until its string is first decoded.
 */
private val decodedStrings: Array<String?> = arrayOfNulls(17)

// Splits the two packed blocks into length-prefixed chunks and unmasks each of them.
private fun unpackStrings(): Array<String?> {
  // Together, the two blocks must yield no more than 17 chunks, or result[count++] throws
  // ArrayIndexOutOfBoundsException.
  val result = arrayOfNulls<String>(17)
  var count = 0
  // Inside a block, each chunk after the first is preceded by one char whose code is that chunk's
  // length; the first chunk's length is set just below.
  var data = "\u00c9\u0095\u00e0\u00da\u0007\u00e5\u00b7\u0001\u0007\u00a4\u0084/\u00c3\u00df\u00b7\u00b8\u0007D\u00a9\u0087\u00ff\u00e4\u00fda\u0005\u0081\u00ba\u00a2\u00d9*\u0004s\u00d8\u00d7w\u0000\u0000\u0000\u0000\u000e0\u00a8\u00f8\u00c65\u00bb\u00bb\u00e66 \u0088\u0093\u00a7.\u0005C\u0007\u00den\u00a5\u000an\u00baP;7\u005c<\u000d\u000c&\u000e8!>\u00d9m\u0097ua\u00bd,\u00afd\u000b\u0014"
  var chunkLength = 8
  // Starting at -1 pairs with the increment at the top of the loop: the first chunk covers chars 0
  // to 7, position then lands on the length char at 8, and the next iteration steps past it to
  // begin at 9.
  var position = -1
  var key = 88
  var lastBlock = false
  while (true) {
    position++
    val chunk = data.substring(position, position + chunkLength).toCharArray()
    for (index in chunk.indices) {
      // The mask index is relative to the chunk, so the seven masks restart with each chunk; for
      // example, chunk char 7 uses chunkMasks[0] again, XORed with the block's key.
      chunk[index] = (chunk[index].code xor (key xor chunkMasks[index % 7])).toChar()
    }
    // Interning makes equal table strings share one instance, though the when in invokeSuspend
    // compares them with equals anyway.
    result[count++] = String(chunk).intern()
    position += chunkLength
    // Still inside the block, the char at position gives the next chunk's length; at the end of
    // the block, control falls through to the block switch.
    if (position < data.length) {
      chunkLength = data[position].code
      continue
    }
    // The flag makes the loop stop after the second block instead of loading it again.
    if (lastBlock) {
      break
    }
    // The second block has its own first length, 2, and its own key, 110; it is read with the same
    // chunk rules as the first.
    data = "\u00eb\u00f0\u000b\u00be\u0090\u0019\u001f\u00c4\u00f6\u00b0\u00da\u00cbH\u0012"
    chunkLength = 2
    position = -1
    key = 110
    lastBlock = true
  }
  return result
}

// Decodes and caches the packed string selected by the given index and key.
private fun decryptString(index: Int, key: Int, seed: Int): String {
  // The low 16 bits of index XOR seed XOR the constant select the slot, and the result must lie
  // between 0 and 16, or the array reads below throw.
  val slot = (index xor seed xor 0xffff8abb.toInt()) and 0xffff
  // A slot that is already decoded is returned at once, so each entry is decoded only once.
  decodedStrings[slot]?.let { return it }
  // The packed entry must exist; a null slot throws NullPointerException here.
  val chars = packedStrings[slot]!!.toCharArray()
  // firstCharShifts has 256 entries, so every value of the low byte of the first char indexes it.
  val shift = firstCharShifts[chars[0].code and 0xff]
  val mixed = key xor seed
  // The even key is the low byte of key XOR seed, minus the shift, wrapped into 0..255: a low byte
  // of 10 with a shift of 60 gives -50, which becomes 206.
  var evenKey = (mixed and 0xff) - shift
  if (evenKey < 0) {
    evenKey += 256
  }
  // The odd key is built the same way from the second byte of key XOR seed.
  var oddKey = ((mixed and 0xffff) ushr 8) - shift
  if (oddKey < 0) {
    oddKey += 256
  }
  // Even and odd positions each have their own running key, which changes after every char, so the
  // chars must be decoded in order from the start.
  for (position in chars.indices) {
    if (position % 2 == 0) {
      chars[position] = (chars[position].code xor evenKey).toChar()
      // The key is rotated right by 3 within 8 bits and then XORed with the char just decoded; a
      // key of 1 rotates to 32 before the XOR.
      evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code) and 0xff
    }
    else {
      chars[position] = (chars[position].code xor oddKey).toChar()
      oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code) and 0xff
    }
  }
  val decoded = String(chars).intern()
  // Caching in the slot means later calls with the same index return at the check above.
  decodedStrings[slot] = decoded
  return decoded
}
