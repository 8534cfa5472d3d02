/*
 * Holds the reactive state of a port forwarding tab: status flags, the selected port, three
 * per-kind port lists and one combined list. Ports are routed to the reverse, direct or exposed
 * list by their runtime type. Every change to any of those lists rebuilds the combined list in
 * that same order, so an index into the combined list maps onto the per-kind lists taken in
 * sequence. Subscriptions use an eternal lifetime and last as long as this object.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

data class PortForwardingTabState(
  var isSaving: Boolean = false,
  val hasPorts: Property<Boolean> = Property(false),
  val selectedPort: Property<ForwardedPortUiData?> = Property(null),
  val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val isRemote: Property<Boolean> = Property(false),
  val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
  var hasNoInputErrors: Property<Boolean> = Property(true)
) {
  /**
   * The order reverse, direct, exposed must match the order used in updateAllForwardedPortsList,
   * or index-based removal would pick the wrong port.
   */
  private val allListsForForwardedPorts = listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

  init {
    // Keep the combined list in sync with every change of the per-kind lists
    allListsForForwardedPorts.forEach { list ->
      list.advise(Lifetime.Eternal) {
        // Rebuilds the whole combined list on each event, so adding one port clears and re-adds
        // every port.
        updateAllForwardedPortsList()
      }
    }
  }

  fun getAllListsForForwardedPorts(): List<ViewableList<ForwardedPortUiData>> {
    return allListsForForwardedPorts
  }

  fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
    // Subtracts each list's size until the index falls inside one list. For example, with sizes 2,
    // 1 and 3, index 4 becomes 2, then 1, and removes exposedPorts[1]. An index past the total
    // size returns null.
    var ind = index
    allListsForForwardedPorts.forEach {
      if (ind < it.size) {
        return it.removeAt(ind)
      }

      ind -= it.size
    }

    return null
  }

  fun addForwardedPort(portData: ForwardedPortUiData) {
    // Throws IllegalStateException for a subtype that has no matching list.
    val list = findTargetForwardedPortsList(portData)
    list.add(portData)
  }

  fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
    portsData.forEach {
      addForwardedPort(it)
    }
  }

  fun removeForwardedPort(portData: ForwardedPortUiData) {
    val list = findTargetForwardedPortsList(portData)
    // The result of remove is ignored, so removing a port that is not present is silently
    // accepted.
    list.remove(portData)
  }

  private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> {
    return when (portUiData) {
      is ForwardedReversePortUiData -> reverseForwardPorts
      is ForwardedExposedPortUiData -> exposedPorts
      is ForwardedDirectPortUiData -> directForwardPorts
      else -> throw IllegalStateException("Unknown ForwardedPortUiData data class: " + portUiData::class.java.simpleName)
    }
  }

  private fun updateAllForwardedPortsList() {
    // Clearing first means observers of the combined list see every element removed and then added
    // again.
    allForwardedPorts.clear()
    allForwardedPorts.addAll(reverseForwardPorts)
    allForwardedPorts.addAll(directForwardPorts)
    allForwardedPorts.addAll(exposedPorts)
  }

  /**
   * Mixes the same fields as equals with the usual multiplier of 31, so equal states hash equally.
   * The derived list of lists is left out.
   */
  override fun hashCode(): Int {
    var result = isSaving.hashCode()
    result = 31 * result + hasPorts.hashCode()
    result = 31 * result + selectedPort.hashCode()
    result = 31 * result + reverseForwardPorts.hashCode()
    result = 31 * result + directForwardPorts.hashCode()
    result = 31 * result + exposedPorts.hashCode()
    result = 31 * result + allForwardedPorts.hashCode()
    result = 31 * result + isRemote.hashCode()
    result = 31 * result + hasUnsavedChanges.hashCode()
    result = 31 * result + hasNoInputErrors.hashCode()

    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PortForwardingTabState) return false

    // Properties and lists are compared through their own equals, while isSaving is compared by
    // value.
    return isSaving == other.isSaving &&
           hasPorts == other.hasPorts &&
           selectedPort == other.selectedPort &&
           reverseForwardPorts == other.reverseForwardPorts &&
           directForwardPorts == other.directForwardPorts &&
           exposedPorts == other.exposedPorts &&
           allForwardedPorts == other.allForwardedPorts &&
           isRemote == other.isRemote &&
           hasUnsavedChanges == other.hasUnsavedChanges &&
           hasNoInputErrors == other.hasNoInputErrors
  }
}
