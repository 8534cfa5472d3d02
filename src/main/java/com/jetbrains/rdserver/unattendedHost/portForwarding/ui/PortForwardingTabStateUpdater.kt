/*
 * Keeps the port forwarding tab's state in step with per-client port events. Each listener
 * callback first drops ports that ForwardedPortUtil.isNonUserTcpPort flags, then looks up the
 * matching row in PortForwardingTabState and adds, removes or updates that row's properties. The
 * lookup picks one of three lists in the state (reverse, exposed or direct) from the port's
 * configuration and matches rows by target port number. Rows made in portAdded receive the
 * constructor's lifetime. Log text comes from a string table in the companion object, unpacked
 * when the companion initialises and decoded per entry on first use.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.thisLogger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import javax.swing.Icon

/**
 * Holds no state of its own beyond the lifetime handed to new rows and the shared tab state it
 * mutates. Most callbacks return quietly when no row matches; portRemoved and becameReadOnly log
 * that case first.
 */
class PortForwardingTabStateUpdater(
  private val lifetime: Lifetime,
  private val state: PortForwardingTabState
) : PerClientPortListener {

  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    // Every callback starts with this filter, so flagged ports never create, change or remove a
    // row.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    // While the state is saving, added ports are dropped; this method does not queue them for
    // later.
    if (state.isSaving)
      return

    // Guards against duplicates: a second add for a port that already matches a row by target
    // number leaves the list unchanged.
    if (findForwardedPortUiDataForPort(port) != null)
      // the port is already shown in the tab
      return

    val uiData = ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)
    state.addForwardedPort(uiData)
  }

  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    // Unlike portAdded, removal is not gated on isSaving, so removals reach the state even while
    // saving.
    val data = findForwardedPortUiDataForPort(port)
    if (data == null) {
      // A missing row is logged and ignored rather than raised as an error.
      logger.info(decryptString(491617140, -491591366, 491606346))
      return
    }

    state.removeForwardedPort(data)
  }

  override fun nameChanged(
    session: ClientAppSession,
    port: ForwardedPort,
    oldName: String?,
    newName: String?
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val uiData = findForwardedPortUiDataForPort(port) ?: return
    // A null new name is shown as an empty string; the safe call skips the update when
    // nameProperty is null.
    uiData.nameProperty?.set(newName ?: "")
  }

  override fun descriptionChanged(
    session: ClientAppSession,
    port: ForwardedPort,
    oldDescription: String?,
    newDescription: String?
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val uiData = findForwardedPortUiDataForPort(port) ?: return
    // Same rule as names: a null description becomes an empty string.
    uiData.descriptionProperty?.set(newDescription ?: "")
  }

  override fun iconChanged(
    session: ClientAppSession,
    port: ForwardedPort,
    oldIcon: Icon?,
    newIcon: Icon?
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    // A null icon is ignored, so the row keeps its previous icon instead of being cleared.
    if(newIcon == null)
      return

    val uiData = findForwardedPortUiDataForPort(port) ?: return
    uiData.statusProperty?.icon?.set(newIcon)
  }

  override fun tooltipChanged(
    session: ClientAppSession,
    port: ForwardedPort,
    oldTooltip: String?,
    newTooltip: String?
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val uiData = findForwardedPortUiDataForPort(port) ?: return
    // Unlike name and description, a null tooltip is passed through unchanged.
    uiData.tooltipProperty?.set(newTooltip)
  }

  override fun becameReadOnly(
    session: ClientAppSession,
    port: ForwardedPort,
    reason: String?
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val data = findForwardedPortUiDataForPort(port)
    if (data == null) {
      logger.info(decryptString(-479641334, -479652340, -479630539))
      return
    }

    // Marks the row read-only and shows the reason as its tooltip; a null reason is stored as
    // null.
    data.isReadOnlyProperty.set(true)
    data.tooltipProperty.set(reason)
  }

  override fun exposedUrlChanged(
    session: ClientAppSession,
    port: ForwardedPort,
    newUrl: String
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val uiData = findForwardedPortUiDataForPort(port) ?: return
    // The new URL is written into the local port column of the matched row.
    uiData.localPortValueProperty?.set(newUrl)
  }

  override fun stateChanged(
    session: ClientAppSession,
    port: ForwardedPort,
    newState: ServerSocketPortState
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    // The row recomputes its own state-dependent columns from newState; no matching row means
    // nothing happens.
    findForwardedPortUiDataForPort(port)?.updateStateDependentData(newState)
  }


  private fun findForwardedPortUiDataForPort(forwardedPort: ForwardedPort): ForwardedPortUiData? {
    // The reverse check runs first, so a configuration that is both reverse and exposed is
    // searched in reverseForwardPorts.
    val isReverse = isPerClientReversedForwardedPort(forwardedPort.configuration)
    val listToSearch = if (isReverse) {
      state.reverseForwardPorts
    } else {
      val isExposed = isExposedPort(forwardedPort.configuration)
      if (isExposed)
        state.exposedPorts
      else
        state.directForwardPorts
    }

    // The first row wins if either side matches. Example: a row whose remote value text is "8080"
    // matches a port with target 8080 even when its forwardedPortProperty is null. Text like "abc"
    // parses to null and never matches.
    val result =
      listToSearch.firstOrNull {
        // first check that client part is equal
        (it.forwardedPortProperty.value?.targetPortNumber == forwardedPort.targetPortNumber)
        // then check that remote port part is equal
        || (it.remotePortValueProperty.value.toIntOrNull() == forwardedPort.targetPortNumber)
      }
    // Logs every lookup, including misses, where both the name and the forwarded port print as
    // null.
    logger.info(decryptString(-1836528729, -1836525614, -1836523115) + result?.name +
                decryptString(-1836528730, 1836536203, -1836523115) + result?.forwardedPortProperty?.value)
    return result
  }

  companion object {
    /**
     * Built eagerly when the companion initialises; decryptedStrings then caches by index, so each
     * entry is decoded at most once.
     */
    private val encryptedStrings: Array<String?> = loadEncryptedStrings()
    private val decryptedStrings = arrayOfNulls<String>(13)
    private val logger = thisLogger()

    // Splits the packed string data into length-prefixed segments and unmasks each of them
    private fun loadEncryptedStrings(): Array<String?> {
      // There are 13 slots, so the two packed strings together must yield at most 13 segments, or
      // strings[count++] throws.
      val strings = arrayOfNulls<String>(13)
      var count = 0
      var packed = "N2@\u001bi\u0005rN\u0001N\u0001N\u0001N\u0001N\u0001N&\u0012\u0009\u00e3\u008a\u0001\u00b94\u0003\u000a\u00a8M\u00d2y\u00e2Y\u0080\u00f5)\u00ac\u0008\u001dMVl\u00e5\u00fe69\u00e2\u0011\u00b1\u00a8\u001b\u00ecy\u00ce\u0016\u00c8\u001dA\u00c25\u00c8\u00ae\u00abf\u0022c\u0086=G\u00dd/\u0014\u00d4\u00a3\u00a5=2C\u00e9I\u0019\u0014\u00c5\u0002\u0009t\u0001N\u0001N"
      var packedLength = packed.length
      // The first segment's length is fixed at 8. Every later length is read from the char just
      // before that segment.
      var segmentLength = 8
      var position = -1
      var mask = 113
      var secondPart = false
      while (true) {
        // Position starts at -1, so the first increment lands on 0. After a segment, position
        // points at the next length char, and this increment steps past it.
        position++
        val chars = packed.substring(position, position + segmentLength).toCharArray()
        var i = 0
        do {
          // The salt cycles through seven values by index within the segment and is combined with
          // the part's mask.
          val salt = when (i % 7) {
            0 -> 63
            1 -> 67
            2 -> 49
            3 -> 106
            4 -> 24
            5 -> 116
            else -> 3
          }
          // XOR with the same value restores the original char, so one pass unmasks it.
          chars[i] = (chars[i].code xor (mask xor salt)).toChar()
          i++
        } while (i < chars.size)
        strings[count++] = String(chars).intern()
        position += segmentLength
        // If data remains, the char at position gives the next segment's length.
        if (position < packedLength) {
          segmentLength = packed[position].code
          continue
        }
        if (secondPart)
          break
        // The second part resets with its own first length, 13, and mask, 69. The loop breaks once
        // this part is exhausted, because secondPart is set.
        packed = "\u008a\u00cc\u0091\u009a^\u0004\u00a7\u0096^>a\u008c\u0095\u0012T\u00b2~\u00f2\u00c4\u007f(X\u00e2i?\u0017\u00abD%\u00b0\u0099#"
        packedLength = packed.length
        segmentLength = 13
        position = -1
        mask = 69
        secondPart = true
      }
      return strings
    }

    // Decodes an entry of the string table once and caches the result
    private fun decryptString(id: Int, key: Int, seed: Int): String {
      // The three arguments XOR to the table index. Masking with 0xffff keeps it non-negative, but
      // it must still fall below 13 to be in range.
      val index = (id xor seed xor 0x2a38) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the entry's first char selects a shift from this 256-way table; the else
        // branch covers 255.
        val shift = when (chars[0].code and 0xff) {
          0 -> 128
          1 -> 62
          2 -> 56
          3 -> 47
          4 -> 81
          5 -> 147
          6 -> 14
          7 -> 10
          8 -> 201
          9 -> 99
          10 -> 51
          11 -> 245
          12 -> 161
          13 -> 106
          14 -> 135
          15 -> 223
          16 -> 24
          17 -> 88
          18 -> 215
          19 -> 93
          20 -> 213
          21 -> 187
          22 -> 203
          23 -> 216
          24 -> 207
          25 -> 197
          26 -> 54
          27 -> 233
          28 -> 33
          29 -> 9
          30 -> 174
          31 -> 181
          32 -> 189
          33 -> 113
          34 -> 109
          35 -> 94
          36 -> 230
          37 -> 73
          38 -> 130
          39 -> 205
          40 -> 98
          41 -> 164
          42 -> 118
          43 -> 103
          44 -> 20
          45 -> 82
          46 -> 28
          47 -> 132
          48 -> 83
          49 -> 79
          50 -> 123
          51 -> 156
          52 -> 208
          53 -> 32
          54 -> 64
          55 -> 148
          56 -> 198
          57 -> 196
          58 -> 23
          59 -> 111
          60 -> 250
          61 -> 134
          62 -> 249
          63 -> 35
          64 -> 37
          65 -> 0
          66 -> 179
          67 -> 151
          68 -> 26
          69 -> 212
          70 -> 188
          71 -> 153
          72 -> 38
          73 -> 170
          74 -> 191
          75 -> 155
          76 -> 50
          77 -> 87
          78 -> 195
          79 -> 67
          80 -> 34
          81 -> 217
          82 -> 75
          83 -> 7
          84 -> 59
          85 -> 232
          86 -> 137
          87 -> 22
          88 -> 219
          89 -> 139
          90 -> 117
          91 -> 121
          92 -> 100
          93 -> 80
          94 -> 206
          95 -> 69
          96 -> 1
          97 -> 18
          98 -> 89
          99 -> 177
          100 -> 96
          101 -> 226
          102 -> 160
          103 -> 12
          104 -> 97
          105 -> 48
          106 -> 43
          107 -> 200
          108 -> 119
          109 -> 221
          110 -> 129
          111 -> 71
          112 -> 237
          113 -> 218
          114 -> 138
          115 -> 84
          116 -> 77
          117 -> 253
          118 -> 60
          119 -> 144
          120 -> 86
          121 -> 165
          122 -> 178
          123 -> 108
          124 -> 238
          125 -> 120
          126 -> 16
          127 -> 52
          128 -> 61
          129 -> 6
          130 -> 39
          131 -> 143
          132 -> 140
          133 -> 192
          134 -> 105
          135 -> 41
          136 -> 239
          137 -> 36
          138 -> 5
          139 -> 142
          140 -> 126
          141 -> 104
          142 -> 246
          143 -> 202
          144 -> 193
          145 -> 91
          146 -> 229
          147 -> 186
          148 -> 58
          149 -> 29
          150 -> 44
          151 -> 63
          152 -> 234
          153 -> 157
          154 -> 166
          155 -> 194
          156 -> 252
          157 -> 175
          158 -> 8
          159 -> 158
          160 -> 27
          161 -> 190
          162 -> 149
          163 -> 162
          164 -> 13
          165 -> 102
          166 -> 110
          167 -> 136
          168 -> 19
          169 -> 40
          170 -> 220
          171 -> 116
          172 -> 247
          173 -> 222
          174 -> 141
          175 -> 114
          176 -> 53
          177 -> 210
          178 -> 133
          179 -> 92
          180 -> 3
          181 -> 169
          182 -> 31
          183 -> 251
          184 -> 68
          185 -> 241
          186 -> 228
          187 -> 46
          188 -> 72
          189 -> 231
          190 -> 236
          191 -> 95
          192 -> 182
          193 -> 150
          194 -> 183
          195 -> 131
          196 -> 199
          197 -> 21
          198 -> 4
          199 -> 85
          200 -> 204
          201 -> 112
          202 -> 209
          203 -> 30
          204 -> 168
          205 -> 176
          206 -> 65
          207 -> 224
          208 -> 254
          209 -> 159
          210 -> 127
          211 -> 227
          212 -> 107
          213 -> 185
          214 -> 242
          215 -> 184
          216 -> 25
          217 -> 76
          218 -> 235
          219 -> 146
          220 -> 55
          221 -> 15
          222 -> 122
          223 -> 211
          224 -> 17
          225 -> 70
          226 -> 45
          227 -> 248
          228 -> 66
          229 -> 154
          230 -> 2
          231 -> 172
          232 -> 167
          233 -> 180
          234 -> 49
          235 -> 11
          236 -> 163
          237 -> 152
          238 -> 225
          239 -> 240
          240 -> 145
          241 -> 90
          242 -> 101
          243 -> 173
          244 -> 255
          245 -> 42
          246 -> 78
          247 -> 214
          248 -> 74
          249 -> 171
          250 -> 115
          251 -> 57
          252 -> 243
          253 -> 124
          254 -> 244
          else -> 125
        }
        // The low byte of key xor seed seeds the even-position key, and its second byte seeds the
        // odd-position key. Each has the shift subtracted and is wrapped into 0..255. Example: a
        // low byte of 10 with a shift of 47 gives -37, and adding 256 gives 219.
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0)
          evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0)
          oddKey += 256
        // Even and odd positions use separate running keys. After each char, its key is rotated
        // right by 3 within 8 bits and XORed with the decoded char. So each output depends on
        // every earlier char of the same parity. Example: a key of 1 rotates to 32.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The decoded text is interned and cached, so the non-null assertion on return holds for
        // every index decoded at least once.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
