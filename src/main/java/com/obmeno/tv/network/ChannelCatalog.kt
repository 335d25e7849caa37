/*
 * Derives filtered views of a channel list and its tag groups. Groups whose titles mark adult
 * content are removed, along with every channel carrying one of their tags. Non-adult groups that
 * ChannelPanels assigns to the same family, when at least two share it, are folded into a single
 * panel keyed by the family. Channel lists per key are computed on first request and cached. Panel
 * keys resolve to the union of their member groups. Titles, panel contents and item-to-family
 * lookups all read panelMembers, so a family with only one group never becomes a panel.
 */
package com.obmeno.tv.network

import parental.AdultFilter

data class ChannelCatalog(
    val channels: List<Channel>,
    val epgByChannel: Map<Int, List<EpgProgram>>,
    val tagGroups: List<ChannelGroupInfo>,
    val variantsByChid: Map<Int, List<ChannelVariant>> = emptyMap()
) {

    companion object {
        const val GROUP_ALL = "ALL"
        const val GROUP_FAVORITES = "FAVORITES"
        const val GROUP_HISTORY = "HISTORY"
    }

    // Tag IDs of groups whose title marks adult content.
    val adultTagIds: Set<Int> = tagGroups
        .filter { AdultFilter.isAdult(it.title) }
        .mapNotNull { it.key.toIntOrNull() }
        .toSet()

    // كل القنوات المرئية (يُستثنى منها قنوات البالغين).
    val visibleChannels: List<Channel> = channels.filter { !isAdultChannel(it) }

    // قنوات البالغين فقط.
    val adultChannels: List<Channel> = channels.filter { isAdultChannel(it) }

    // مجموعات الفئات بعد إزالة مجموعات البالغين.
    private val nonAdultTagGroups: List<ChannelGroupInfo> =
        tagGroups.filter { !adultTagIds.contains(it.key.toIntOrNull() ?: -1) }

    // Families with at least two member groups, keyed by family.
    private val panelMembers: Map<String, List<ChannelGroupInfo>> =
        nonAdultTagGroups
            .mapNotNull { g -> ChannelPanels.INSTANCE.familyOf(g.title)?.let { it to g } }
            .groupBy({ it.first }, { it.second })
            .filterValues { it.size >= 2 }

    // Each family collapses into a single entry at its first member; loose PPV groups get a cleaned label.
    val visibleTagGroups: List<ChannelGroupInfo> = run {
        // Only the first member of a family adds the family entry, at that member's position.
        // Later members return null and are dropped by mapNotNull.
        val seenFamilies = HashSet<String>()
        nonAdultTagGroups.mapNotNull { g ->
            val fam = ChannelPanels.INSTANCE.familyOf(g.title)?.takeIf { it in panelMembers }
            when {
                fam != null -> if (seenFamilies.add(fam)) ChannelGroupInfo(fam, ChannelPanels.INSTANCE.titleOf(fam)) else null
                ChannelPanels.INSTANCE.isLoosePpv(g.title) -> g.copy(title = ChannelPanels.INSTANCE.cleanPpvLabel(g.title))
                else -> g
            }
        }
    }

    /**
     * Filled by channelsInGroup, one entry per requested key. Entries are never removed.
     */
    private val groupCache: MutableMap<String, List<Channel>> = HashMap()

    private fun computeChannelsInGroup(groupKey: String): List<Channel> {
        // Null names sort as the empty string, so they come first.
        if (groupKey == GROUP_ALL) {
            return visibleChannels
                .sortedBy { it.name?.init?.lowercase() ?: "" }
        }

        if (groupKey in panelMembers) {
            // Each member is fetched through channelsInGroup, so member keys are cached too.
            // distinctBy keeps a channel tagged in two members only once, at its first occurrence
            // in sortKey order.
            return orderedMembers(groupKey).flatMap { channelsInGroup(it.key) }.distinctBy { it.chid }
        }

        // Keys that are neither ALL, a panel nor numeric yield an empty list here, and this
        // includes FAVORITES and HISTORY.
        val tagId = groupKey.toIntOrNull() ?: return emptyList()

        return visibleChannels
            .filter { channel -> (channel.tags ?: emptyList()).any { it.id == tagId } }
            .sortedBy { it.sid ?: Int.MAX_VALUE }
    }

    fun channelsInGroup(groupKey: String): List<Channel> =
        groupCache.getOrPut(groupKey) { computeChannelsInGroup(groupKey) }

    /** Display title for any key: parent panels, family sections, plain groups. */
    fun groupTitle(key: String): String {
        if (isPanelKey(key)) return ChannelPanels.INSTANCE.titleOf(key)
        val family = panelKeyOfItem(key)
        // An unknown key gives an empty raw title.
        val raw = tagGroups.firstOrNull { it.key == key }?.title.orEmpty()
        return when {
            family != null -> ChannelPanels.INSTANCE.itemLabel(family, raw)
            ChannelPanels.INSTANCE.isLoosePpv(raw) -> ChannelPanels.INSTANCE.cleanPpvLabel(raw)
            else -> raw
        }
    }

    private fun isAdultChannel(channel: Channel): Boolean =
        (channel.tags ?: emptyList()).any { it.id in adultTagIds }

    fun isPanelKey(key: String): Boolean = key in panelMembers

    private fun orderedMembers(panelKey: String): List<ChannelGroupInfo> =
        (panelMembers[panelKey] ?: emptyList())
            .sortedBy { ChannelPanels.INSTANCE.sortKey(panelKey, it.title) }

    /**
     * Built on the first panel() call. Counts come from channelsInGroup, so building also caches
     * every member key. The LinkedHashMap keeps the key order of panelMembers.
     */
    private val panelsByKey: Map<String, ChannelPanel> by lazy {
        LinkedHashMap<String, ChannelPanel>().apply {
            panelMembers.keys.forEach { family ->
                val members = orderedMembers(family).map { m ->
                    ChannelPanelItem(
                        m.key,
                        ChannelPanels.INSTANCE.itemLabel(family, m.title),
                        channelsInGroup(m.key).size
                    )
                }
                // For such families, a member with no visible channels is hidden, for example one
                // whose channels all carry adult tags.
                val kept = if (ChannelPanels.INSTANCE.dropsEmptyItems(family)) members.filter { it.count > 0 } else members
                put(family, ChannelPanel(family, ChannelPanels.INSTANCE.titleOf(family), kept))
            }
        }
    }

    fun panel(key: String): ChannelPanel? = panelsByKey[key]

    /**
     * Scans the families in turn. It returns null for keys that belong to no family of two or more
     * groups.
     */
    fun panelKeyOfItem(itemKey: String): String? =
        panelMembers.entries.firstOrNull { (_, members) -> members.any { it.key == itemKey } }?.key
}
