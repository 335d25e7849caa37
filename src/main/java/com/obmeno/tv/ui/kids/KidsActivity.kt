package com.obmeno.tv.ui.kids

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.layout.ImmersiveActivity
import app.layout.NavBarController
import app.ui.binding.ActivityKidsBinding
import ui.kids.KidsHomeAdapter
import ui.kids.KidsShelf
import ui.kids.KidsWorld
import com.obmeno.tv.R
import com.obmeno.tv.ui.vod.VodDetailActivity
import com.obmeno.tv.ui.vod.VodGridActivity
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodRepository
import com.obmeno.tv.vod.VodShelfPreview
import com.obmeno.tv.vod.VodSyncCoordinator
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Tela própria do mundo **INFANTIL**. Reutiliza a mesma navbar do resto do app
 * (a aba INFANTIL aparece ativa) e mostra cartões coloridos por universo e
 * prateleiras de títulos. Os universos apontam para categorias/subgêneros do
 * VOD e abrem a grade correspondente; cada poster abre o mesmo fluxo de
 * detalhe dos demais gêneros. As prateleiras vêm do [VodRepository].
 */
class KidsActivity : ImmersiveActivity() {

    companion object {
        /**
         * Keys must equal a shelf's category and subgenre exactly; unmatched shelves get neither a
         * world card nor a shelf row.
         */
        private val categoryMeta: Map<Pair<String, String>, KidsMeta> = mapOf(
            ("INFANTIL" to "DESENHOS") to KidsMeta(
                emoji = "\ud83c\udfa8", worldLabel = "Desenhos", shelfTitle = "\ud83c\udfa8  Desenhos animados",
                colorHex = "#FF6B9D", countNoun = "desenhos",
            ),
            ("INFATIL" to "") to KidsMeta(
                emoji = "\ud83e\uddb8", worldLabel = "Personagens", shelfTitle = "\ud83e\uddb8  Personagens queridos",
                colorHex = "#38BDF8", countNoun = "t\u00edtulos",
            ),
            ("FILMES" to "FAM\u00cdLIA") to KidsMeta(
                emoji = "\ud83e\uddf8", worldLabel = "Em Fam\u00edlia", shelfTitle = "\ud83e\uddf8  Pra toda a fam\u00edlia",
                colorHex = "#34D399", countNoun = "filmes",
            ),
        )

        /** Abre a tela Kids a partir de qualquer lugar. */
        fun start(context: Context) = context.startActivity(Intent(context, KidsActivity::class.java))
    }

    /** Metadados estáticos de um universo kids. */
    private data class KidsMeta(
        val emoji: String,
        val worldLabel: String,
        val shelfTitle: String,
        val colorHex: String,
        val countNoun: String,
    )

    override fun getTrackingScreen() = "INFANTIL"

    private lateinit var binding: ActivityKidsBinding
    private lateinit var repository: VodRepository
    private lateinit var kidsAdapter: KidsHomeAdapter
    private var syncJob: Job? = null

    /** Itens VOD atuais (achatados das prateleiras), usados para resolver cliques. */
    private var items: List<VodItemEntity> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityKidsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repository = VodRepository(this)
        kidsAdapter = KidsHomeAdapter(
            { world -> onWorldClicked(world as KidsWorld) },
            { item -> openDetail(item as VodItemEntity) },
        )
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = kidsAdapter

        setupNavigation()
        loadShelves()
    }

    /**
     * Liga a navbar (ver [NavBarController]) com a aba INFANTIL ativa e faz o
     * foco descer de qualquer item da navbar para o conteúdo da tela.
     */
    private fun setupNavigation() {
        val active = NavBarController.NavTab.INFANTIL
        NavBarController.bind(this, binding.topNav, active)
        NavBarController.focusActiveTab(binding.topNav, active)
        // Seta para baixo em qualquer item da navbar leva ao conteúdo da tela.
        val next = R.id.kids_content
        // Every navbar view must be listed here; one left out would not move focus down to the
        // content.
        listOf(
            binding.topNav.tabTv, binding.topNav.tabEsportes, binding.topNav.tabFilmes,
            binding.topNav.tabSeries, binding.topNav.tabNovelas, binding.topNav.tabInfantil,
            binding.topNav.iconFavorites, binding.topNav.iconSearch, binding.topNav.iconAccount,
            binding.topNav.iconAdult, binding.topNav.iconSettings,
        ).forEach { it.nextFocusDownId = next }
    }

    override fun onResume() {
        super.onResume()
        // Run on every resume rather than once in onCreate, so the adult icon reflects the state
        // when the user returns.
        NavBarController.updateAdultIcon(this, binding.topNav.iconAdult)
    }

    /**
     * Carrega as prateleiras infantis e pede uma sincronização via
     * [VodSyncCoordinator]. Se vierem vazias (cache ainda não sincronizado),
     * observa [VodSyncCoordinator.syncing] para recarregar ao concluir.
     */
    private fun loadShelves() {
        lifecycleScope.launch {
            // Uses the same limit as the reload after sync; keep both values equal so the two
            // renders stay consistent.
            val shelves = repository.kidsShelves(limit = 14)
            renderShelves(shelves)

            // The sync is requested after the cached shelves are shown, so any cached content
            // appears without waiting for it.
            VodSyncCoordinator.requestFromSession(this@KidsActivity)
            // Only an empty cache waits for the sync; non-empty shelves stay as rendered and are
            // not reloaded here.
            if (shelves.isEmpty()) {
                setLoading(true)
                observeSyncStart()
            }
        }
    }

    /** Aguarda o início da sync e, ao seu fim, recarrega as prateleiras. */
    private fun observeSyncStart() {
        // Drops any earlier observer so at most one job collects the sync state.
        syncJob?.cancel()
        syncJob = lifecycleScope.launch {
            var started = false
            // A false value seen before any true is ignored, so an idle state reported on
            // subscription does not reload before the sync has run; only a true-then-false
            // transition reloads.
            VodSyncCoordinator.syncing.collect { value: Boolean ->
                when {
                    value -> started = true
                    !started -> Unit
                    else -> {
                        val reloaded = repository.kidsShelves(limit = 14)
                        // Cancelling stops further collection after this single reload;
                        // renderShelves still runs because it does not suspend.
                        syncJob?.cancel()
                        renderShelves(reloaded)
                    }
                }
            }
        }
    }

    /**
     * Renderiza os universos e as prateleiras a partir das [shelves].
     * Os universos são derivados das prateleiras retornadas: cada prateleira
     * cuja (categoria, subgênero) é conhecida em [categoryMeta] gera um cartão
     * colorido; o último é um cartão fixo que abre um título aleatório.
     */
    private fun renderShelves(shelves: List<VodShelfPreview>) {
        // Hides the spinner before the empty check, so an empty result after a sync shows the
        // empty view instead of loading.
        setLoading(false)
        if (shelves.isEmpty()) {
            binding.empty.visibility = View.VISIBLE
            return
        }
        binding.empty.visibility = View.GONE

        // Built from every shelf, including pairs missing from categoryMeta, so the random card
        // can pick titles that have no card or row.
        items = shelves.flatMap { it.items }

        // One card per shelf with a known (category, subgenre) pair, in shelf order; e.g. two
        // known shelves give three cards. The sub text reads like "12 desenhos" for a total of 12.
        val worlds = buildList {
            shelves.forEach { shelf ->
                val meta = categoryMeta[shelf.category to shelf.subgenre] ?: return@forEach
                add(KidsWorld(
                    meta.emoji,
                    meta.worldLabel,
                    "${shelf.total} ${meta.countNoun}",
                    meta.colorHex,
                    Destination.Browse(shelf.category, shelf.subgenre),
                ))
            }
            // Appended last and unconditionally, so it appears even when no shelf matched
            // categoryMeta.
            add(KidsWorld("\ud83c\udfb2", getString(R.string.kids_random_title), getString(R.string.kids_random_subtitle), "#A78BFA", Destination.Home))
        }
        val shelfRows = buildList {
            shelves.forEach { shelf ->
                val meta = categoryMeta[shelf.category to shelf.subgenre] ?: return@forEach
                add(KidsShelf(meta.shelfTitle, shelf.items))
            }
        }

        kidsAdapter.updateContent(worlds, shelfRows)
    }

    private fun onWorldClicked(world: KidsWorld) {
        when (val action = world.action) {
            is Destination.Browse -> VodGridActivity.launch(this, action.category, action.subgenre)
            // Abre um item aleatório entre os das prateleiras.
            Destination.Home -> items.randomOrNull()?.let { openDetail(it) }
        }
    }

    private fun openDetail(item: VodItemEntity) {
        VodDetailActivity.start(this, item.chid, item.category)
    }

    private fun setLoading(loading: Boolean) {
        binding.loading.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
