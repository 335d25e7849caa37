package com.obmeno.tv.ui.home

import android.graphics.Outline
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.ImmersiveActivity
import app.layout.NavBarController
import app.layout.ScreenLayout
import coil.dispose
import coil.imageLoader
import coil.load
import coil.request.ImageRequest
import com.obmeno.tv.R
import com.obmeno.tv.network.CatalogWarmer
import com.obmeno.tv.network.Channel
import com.obmeno.tv.network.ChannelCatalog
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.network.ChannelCatalogStore
import com.obmeno.tv.network.ChannelRepository
import com.obmeno.tv.network.EpgProgram
import com.obmeno.tv.network.FavoritesPreferences
import com.obmeno.tv.network.HistoryPreferences
import com.obmeno.tv.network.HomeStatePreferences
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.sports.SportsWarmer
import com.obmeno.tv.tmdb.TmdbRepository
import com.obmeno.tv.ui.account.ProfileActivity
import com.obmeno.tv.ui.favorites.FavoritesActivity
import com.obmeno.tv.ui.kids.KidsActivity
import com.obmeno.tv.ui.novelas.NovelasActivity
import com.obmeno.tv.ui.player.PlayerActivity
import com.obmeno.tv.ui.search.SearchActivity
import com.obmeno.tv.ui.security.VirtualizationBlockedActivity
import com.obmeno.tv.ui.settings.SettingsActivity
import com.obmeno.tv.ui.splash.SplashActivity
import com.obmeno.tv.ui.sports.GamesActivity
import com.obmeno.tv.ui.vod.VodBrowseActivity
import app.ui.binding.HomeLayoutBinding
import live.LiveEngine
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.ChannelAdapter
import ui.DisplayGroup
import livetv.ExitDialog
import ui.GroupAdapter
import ui.TitleFormatter
import app.pin.PinEntryDialog
import security.guard.AppIntegrityGuard
import security.guard.VirtualEnvDetector
import app.update.AppUpdater
import java.text.SimpleDateFormat
import java.util.Locale

class HomeActivity : ImmersiveActivity() {

    companion object

    /**
     * Página atual da home — navegação estilo app móvel. As colunas ocupam a tela inteira, uma de
     * cada vez (não tres lado a lado):
     *  - CATEGORIES: tela cheia de categorias.
     *  - PANEL: tela cheia do miniapp do painel (subcategorias clicaveis).
     *  - CHANNELS: tela cheia de canais + banner de previa.
     * Esquerda da lista volta para a tela anterior.
     */
    private enum class HomePage { CATEGORIES, PANEL, CHANNELS }

    private val repository = ChannelRepository()

    internal lateinit var binding: HomeLayoutBinding
    private lateinit var groupAdapter: GroupAdapter
    private lateinit var panelAdapter: GroupAdapter
    private lateinit var channelAdapter: ChannelAdapter
    private lateinit var preview: LivePreviewController

    /** Chave do grupo atualmente selecionado. */
    private var selectedGroup: String = "ALL"

    /** Canal em foco na lista de canais. */
    private var currentChannel: Channel? = null

    /** Catalogo em memoria (todos os grupos). */
    private var catalog: ChannelCatalog? = null
    /** Painel aberto no miniapp atual (chave do painel como group-item), para o botao voltar. */
    private var openPanelKey: String? = null
    /** Página atual da home (estilo app móvel, uma coluna por vez). */
    private var currentPage: HomePage = HomePage.CATEGORIES
    /** Na próxima aplicação do catálogo, recoloca o foco na página atual. */
    private var groupsPending = true
    /** Página inicial já definida na primeira carga do catálogo. */
    private var groupsInitialized = false
    /** Formato HH:mm da grade de programação ao vivo. */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale("pt", "BR"))
    /** Cache de backdrop do TMDb por canal + programa exibido na previa. */
    internal val backdropCache = HashMap<Pair<Int, String>, String>()
    /** Após o resume, a próxima mudança de estado do preview leva a lista à categoria do canal tocando. */
    private var refocusPreview = false
    /** Último canal salvo, focado na primeira exibição de um grupo. */
    private var pendingChannelChid: Int? = null
    /**
     * This is the job loading the backdrop shown in the preview. It is cancelled by clearPreview.
     */
    private var previewJob: Job? = null
    /**
     * This is the delayed backdrop prefetch for the focused channel. Each new prefetch cancels the
     * previous one.
     */
    private var logoJob: Job? = null
    /**
     * This is the channel and program whose backdrop is shown or loading, or null when none is.
     */
    internal var currentPreviewKey: Pair<Int, String>? = null
    /**
     * This is true while a network catalog load is running.
     */
    private var catalogLoading = false
    /** Pedido de foco no conteúdo vindo do intent (focus_content), atendido quando a janela ganha foco. */
    private var focusContentRequested = false

    /** Abre direto na página de canais quando há um grupo salvo. */
    private var startOnChannels = false

    override fun getTrackingScreen(): String = "HOME"

    private fun bindTabListeners() {
        binding.iconFavorites.setOnClickListener { FavoritesActivity.start(this) }
        binding.iconSearch.setOnClickListener { SearchActivity.start(this) }
        // "18" em vermelho e "+" em cinza-escuro.
        binding.textAdultBadge.text = SpannableStringBuilder("18+").apply {
            // Span ends are exclusive: 0–2 covers "18" and 2–3 covers "+".
            setSpan(ForegroundColorSpan(0xFFE60000.toInt()), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(0xFF111111.toInt()), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.iconAdult.setOnClickListener {
            PinEntryDialog(this) { NavBarController.updateAdultIcon(this, binding.iconAdult); OpenAdultAction(this).invoke() }.show()
        }
        binding.iconAccount.setOnClickListener { ProfileActivity.FACTORY.start(this) }
        binding.iconSettings.setOnClickListener { SettingsActivity.start(this) }

        binding.tabEsportes.setOnClickListener { GamesActivity.launch(this) }
        binding.tabFilmes.setOnClickListener { VodBrowseActivity.launch(this, "FILMES") }
        binding.tabSeries.setOnClickListener { VodBrowseActivity.launch(this, "SÉRIES") }
        binding.tabNovelas.setOnClickListener { NovelasActivity.launch(this) }
        binding.tabInfantil.setOnClickListener { KidsActivity.start(this) }
        NavBarController.attachFocusEffects(
            binding.tabTv, binding.tabEsportes, binding.tabFilmes,
            binding.tabSeries, binding.tabNovelas, binding.tabInfantil
        )

        // Aba TV selecionada. Baixo do topo volta para o conteúdo.
        binding.tabTv.isSelected = true
        // Only a DPAD_DOWN press is consumed; other keys keep the default focus search.
        binding.tabTv.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return@setOnKeyListener false
            when (currentPage) {
                HomePage.CATEGORIES -> groupAdapter.scrollToSelected(binding.recyclerGroups, 0)
                HomePage.PANEL -> panelAdapter.scrollToSelected(binding.recyclerPanel, 0)
                HomePage.CHANNELS -> channelList()
            }
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HomeLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Sem sessão ativa → volta pro Login.
        if (SessionHolder.authResponse?.service?.chUrl.isNullOrBlank()) {
            startActivity(SplashActivity.createIntent(this, true))
            finish()
            return
        }

        ScreenLayout.INSTANCE.applyHomeLayout(this, binding)
        if (SessionHolder.config?.blockVirtualized == "1" && VirtualEnvDetector.instance.isVirtualized(this)) {
            startActivity(android.content.Intent(this, VirtualizationBlockedActivity::class.java))
            finish()
            return
        }

        // Retomada: volta na última categoria aberta e no último canal salvos.
        val rememberedGroup = HomeStatePreferences.getLastGroupKey(this)
        // A saved group exists only after the user picked one, so only then does the first catalog
        // open directly on the channels page.
        selectedGroup = rememberedGroup ?: "ALL"
        startOnChannels = rememberedGroup != null
        pendingChannelChid = HomeStatePreferences.getLastChannelChid(this)

        setupRecyclers()
        initPreview()
        bindKeyListeners()
        bindTabListeners()
        registerBackHandler()

        // Verifica se há atualização ao abrir.
        SessionHolder.config?.let { cfg -> AppUpdater.instance.showUpdateIfNeeded(this, cfg) }

        // Checagem de integridade após o primeiro frame; encerra o processo se falhar.
        binding.root.post { if (!AppIntegrityGuard.INSTANCE.isSignatureValid(this)) android.os.Process.killProcess(android.os.Process.myPid()) }
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Vindo do player por Voltar: só pede foco para quando a janela estiver estável.
        if (intent.getBooleanExtra("focus_content", false)) focusContentRequested = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && focusContentRequested) {
            focusContentRequested = false
            // Posting defers the focus change until after the current focus pass.
            binding.root.post { refocusList() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Recarrega o catalogo (cobre a volta de ajustes/favoritos) e re-foca a lista.
        groupsPending = true
        refocusPreview = true
        loadSessionCatalog()
        // Pré-carrega os dados esportivos.
        SportsWarmer.warm(this)
        preview.resumeHandoff()
        // Atualiza o ícone 18+ do menu conforme o modo adulto.
        NavBarController.updateAdultIcon(this, binding.iconAdult)
    }

    override fun onStop() {
        // The playing channel is stashed when the screen leaves view; onResume resumes it through
        // resumeHandoff.
        preview.stashChannel()
        super.onStop()
    }

    override fun onDestroy() {
        // onCreate can finish early, without a session or on a blocked virtual environment, before
        // initPreview runs. onDestroy still runs then, so the lateinit must be checked.
        if (::preview.isInitialized) preview.release()
        super.onDestroy()
    }

    /** Lê o catálogo da sessão: usa o cache recente, espera o pré-carregamento ou busca de novo. */
    private fun loadSessionCatalog() {
        val service = SessionHolder.authResponse?.service ?: return
        val chUrl = service.chUrl
        val token = service.token
        if (chUrl.isNullOrBlank() || token.isNullOrBlank()) return
        val cached = ChannelCatalogHolder.catalog
        // A held catalog younger than 180 000 ms (3 minutes) is reused. It is reapplied even when
        // this screen already shows a catalog, so the lists and the refocus requested in onResume
        // take effect at once.
        if (cached != null && ChannelCatalogHolder.isFresh(180_000L)) {
            applyCatalog(cached)
            return
        }
        if (CatalogWarmer.isLoading) {
            val showLoading = catalog == null
            if (showLoading) setLoading(true)
            lifecycleScope.launch { loadCatalog(showLoading) }
            return
        }
        loadCatalog(chUrl, SessionHolder.epgUrl() ?: "", token)
    }

    /** Busca o catálogo na rede; só mostra carregando/erro quando ainda não há catálogo na tela. */
    private fun loadCatalog(chUrl: String, epgUrl: String, token: String) {
        // Only one network load runs at a time. The flag is cleared before the result is handled,
        // so a later resume can retry after a failure.
        if (catalogLoading) return
        catalogLoading = true
        // This is captured before launching, so the spinner and the error banner appear only when
        // nothing was on screen. A failed reload keeps the old catalog silently.
        val showLoading = catalog == null
        if (showLoading) setLoading(true)
        lifecycleScope.launch {
            val result = repository.loadCatalog(chUrl, epgUrl, token)
            catalogLoading = false
            if (showLoading) setLoading(false)
            result.onSuccess { cat ->
                ChannelCatalogHolder.catalog = cat
                ChannelCatalogStore.write(chUrl, cat)
                applyCatalog(cat)
            }
            if (result.exceptionOrNull() != null && showLoading) {
                showBanner(getString(R.string.catalog_load_error))
            }
        }
    }

    /** Aplica um catálogo: monta as categorias, restaura o grupo salvo e define a página inicial. */
    internal fun applyCatalog(cat: ChannelCatalog) {
        catalog = cat
        val fixedGroups = listOf(
            DisplayGroup("ALL", getString(R.string.group_all), -1, false, false),
            DisplayGroup("FAVORITES", getString(R.string.group_favorites), -1, false, false),
            DisplayGroup("HISTORY", getString(R.string.group_history), -1, false, false),
        )
        val groups = fixedGroups + cat.visibleTagGroups.map { info ->
            DisplayGroup(info.key, info.title, -1, cat.isPanelKey(info.key), cat.isPanelKey(info.key))
        }
        val params = binding.layoutColumns.layoutParams
        // On phone layouts the column fills the width, and title measuring is skipped.
        params.width = if (ScreenLayout.INSTANCE.isPhonePortrait(this)) ViewGroup.LayoutParams.MATCH_PARENT else measureGroupWidth(groups)
        binding.layoutColumns.layoutParams = params

        // Grupo salvo que não existe mais (nem como item de painel) volta para "Todos".
        if (groups.none { it.key == selectedGroup } && cat.panelKeyOfItem(selectedGroup) == null) {
            selectedGroup = "ALL"
            startOnChannels = false
        }
        // A saved key that is a panel item highlights its panel in column 1. Its panel is also
        // bound, so Back from the channels page returns to it.
        val panelKey = cat.panelKeyOfItem(selectedGroup)
        groupAdapter.setGroups(groups, panelKey ?: selectedGroup)
        showGroup(selectedGroup)
        openPanelKey = panelKey
        if (panelKey != null) bindPanel(panelKey)

        // The starting page is chosen only on the first catalog. Later reloads keep whatever page
        // the user is on.
        if (!groupsInitialized) {
            groupsInitialized = true
            currentPage = if (startOnChannels) HomePage.CHANNELS else HomePage.CATEGORIES
            updatePageVisibility()
        }
        // Focus is placed only once per create or resume. Otherwise every reload would pull focus
        // away from the user.
        if (groupsPending) {
            groupsPending = false
            when (currentPage) {
                HomePage.CATEGORIES -> groupAdapter.scrollToSelected(binding.recyclerGroups, 0)
                HomePage.PANEL -> panelAdapter.scrollToSelected(binding.recyclerPanel, 0)
                HomePage.CHANNELS -> channelList()
            }
        }
    }

    /** Recoloca o foco na lista da página atual — usado ao voltar do player. */
    private fun refocusList() {
        // This runs from a posted callback, so the activity may be finishing or not yet set up by
        // then.
        if (isFinishing || isDestroyed || !::groupAdapter.isInitialized) return
        when (currentPage) {
            HomePage.CATEGORIES -> groupAdapter.scrollToSelected(binding.recyclerGroups, 0)
            HomePage.PANEL -> panelAdapter.scrollToSelected(binding.recyclerPanel, 0)
            HomePage.CHANNELS -> channelList()
        }
    }

    /** Monta as três listas: categorias, painel e canais. */
    private fun setupRecyclers() {
        // Coluna 1 — categorias.
        groupAdapter = GroupAdapter(
            { group -> onGroupTapped((group as DisplayGroup).key) },
            { binding.tabTv.requestFocus() },
            { onGroupTapped(selectedGroup) },
            false, null, null,
        )
        binding.recyclerGroups.layoutManager = LinearLayoutManager(this)
        binding.recyclerGroups.adapter = groupAdapter

        // Coluna 2 — subcategorias do painel (miniapp). Esquerda volta para as categorias.
        panelAdapter = GroupAdapter(
            { group -> selectGroup((group as DisplayGroup).key) },
            { binding.buttonPanelBack.requestFocus() },
            {},
            false,
            { showCategoriesPage(animate = true) }, null,
        )
        binding.recyclerPanel.layoutManager = LinearLayoutManager(this)
        binding.recyclerPanel.adapter = panelAdapter

        channelAdapter = ChannelAdapter(
            { channel -> setCurrentChannel(channel as Channel) },
            { channel -> playOrPreview(channel as Channel) },
            { binding.buttonChannelsBack.requestFocus() },
            { handleBackKey() },
        )
        binding.recyclerChannels.layoutManager = LinearLayoutManager(this)
        binding.recyclerChannels.adapter = channelAdapter
    }

    /** Botões de voltar das páginas de canais e do painel + deslize lateral nas listas. */
    private fun bindKeyListeners() {
        binding.buttonChannelsBack.setOnClickListener { handleBackKey() }
        binding.buttonChannelsBack.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> binding.tabTv.requestFocus()
                KeyEvent.KEYCODE_DPAD_DOWN -> channelList()
                // Left on the back button moves one page back, the same as clicking it.
                KeyEvent.KEYCODE_DPAD_LEFT -> handleBackKey()
                else -> return@setOnKeyListener false
            }
            true
        }
        binding.buttonPanelBack.setOnClickListener { showCategoriesPage(animate = true) }
        binding.buttonPanelBack.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> binding.tabTv.requestFocus()
                KeyEvent.KEYCODE_DPAD_DOWN -> panelAdapter.scrollToSelected(binding.recyclerPanel, 0)
                KeyEvent.KEYCODE_DPAD_LEFT -> showCategoriesPage(animate = true)
                else -> return@setOnKeyListener false
            }
            true
        }

        val density = resources.displayMetrics.density
        // Deslize para a direita nas listas volta uma página.
        val detector = GestureDetector(this, FlingListener(density, this))
        val swipeListener = object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                // Returning false lets the detector only observe, so scrolling and clicks on list
                // items keep working.
                return false
            }
        }
        binding.recyclerChannels.addOnItemTouchListener(swipeListener)
        binding.recyclerPanel.addOnItemTouchListener(swipeListener)
    }

    /** OK/clique num grupo: abre o miniapp se for um painel, senão seleciona o grupo. */
    private fun onGroupTapped(key: String) {
        if (catalog?.isPanelKey(key) == true) openPanel(key) else selectGroup(key)
    }

    /** Volta uma página (canais → painel ou categorias, painel → categorias); false se já está nas categorias. */
    internal fun handleBackKey(): Boolean {
        // Back from channels goes to the open panel if one exists, otherwise to the categories.
        // The categories page has nowhere to go and returns false.
        return when (currentPage) {
            HomePage.CHANNELS -> {
                // Volta dos canais de um painel para o próprio miniapp.
                val pk = openPanelKey
                // After a reload the saved panel key may no longer be a panel. In that case this
                // falls back to the categories page.
                if (pk != null && catalog?.isPanelKey(pk) == true) {
                    bindPanel(pk)
                    showPanelPage(animate = true)
                } else {
                    showCategoriesPage(animate = true)
                }
                true
            }
            HomePage.PANEL -> {
                showCategoriesPage(animate = true)
                true
            }
            HomePage.CATEGORIES -> false
        }
    }

    /** Voltar do aparelho: abre o diálogo de saída. */
    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The system Back always opens the exit dialog; page navigation uses the
                    // D-pad, the back buttons and the swipe instead.
                    ExitDialog(this@HomeActivity).show()
                }
            }
        )
    }

    /** Cria o controlador da prévia; clique no frame abre em tela cheia ou toca o canal em foco. */
    private fun initPreview() {
        preview = LivePreviewController(
            activity = this,
            playerView = binding.previewPlayerView,
            onState = { state -> onPreviewStateChanged(state) }
        )
        binding.previewFrame.setOnClickListener { onPreviewClicked() }
        applyPreviewCorners()

        // Estado inicial vazio — vai atualizando conforme canal é focado.
        onPreviewStateChanged(LivePreviewController.PreviewState.Stopped)
    }

    private fun onPreviewClicked() {
        val playing = preview.currentChannel
        // The playing channel opens in full screen only when the preview is active. Otherwise the
        // focused channel is previewed or opened by playOrPreview.
        if (playing != null && preview.isActive) {
            openPlayer(playing)
            return
        }
        currentChannel?.let { playOrPreview(it) }
    }

    /** Arredonda os cantos da superfície de vídeo da prévia. */
    private fun applyPreviewCorners() {
        // Rounding needs the video surface to be a TextureView. With any other surface the corners
        // stay square.
        val surface = binding.previewPlayerView.videoSurfaceView as? TextureView ?: return
        // The corner radius is 14dp, converted to pixels.
        val radius = resources.displayMetrics.density * 14f
        surface.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        surface.clipToOutline = true
    }

    /** Mostra a logo do canal no frame do preview e arranca o backdrop TMDb do programa atual. */
    private fun showPreviewLogo(channel: Channel, forChannelSwitch: Boolean = false) {
        val logoUrl = channel.logoUrl
        if (!logoUrl.isNullOrBlank()) {
            binding.previewLogo.load(logoUrl) {
                placeholder(R.drawable.channel_logo_placeholder)
                error(R.drawable.channel_logo_placeholder)
            }
        } else {
            binding.previewLogo.dispose()
            binding.previewLogo.setImageResource(R.drawable.channel_logo_placeholder)
        }
        startPreviewLoad(channel, forChannelSwitch)
    }

    /** Carrega o backdrop TMDb do programa no ar; sem programa, esconde o backdrop. */
    private fun startPreviewLoad(channel: Channel, forChannelSwitch: Boolean) {
        val programName = currentProgramName(channel) ?: run {
            clearPreview(); return
        }
        // The key is channel plus program name, so a program change on the same channel fetches a
        // new backdrop.
        val key = channel.chid to programName
        // The same channel and program is already shown or loading, so the backdrop is not cleared
        // and refetched.
        if (key == currentPreviewKey) return
        clearPreview()
        currentPreviewKey = key
        previewJob = lifecycleScope.launch { loadHeroBackdrop(channel, programName, key, forChannelSwitch) }
    }

    /** Lê o estado do LivePreviewController e atualiza overlays visíveis (loading, erro). */
    private fun onPreviewStateChanged(state: LivePreviewController.PreviewState) {
        // Espelha o canal que o preview realmente está tocando.
        val liveChannel = preview.currentChannel
        // Após o resume: leva a lista para a categoria do canal tocando.
        if (refocusPreview) {
            refocusPreview = false
            // After resuming, if the preview plays a channel other than the focused one, the list
            // jumps to that channel's first tag group, which also opens the channels page. A
            // channel without tags is only made current.
            if (liveChannel != null && liveChannel.chid != currentChannel?.chid) {
                firstTagId(liveChannel)?.let { selectGroup(it) }
                    ?: setCurrentChannel(liveChannel)
            }
        } else if (liveChannel != null && liveChannel.chid != currentChannel?.chid) {
            setCurrentChannel(liveChannel)
        }
        when (state) {
            LivePreviewController.PreviewState.Loading -> {
                binding.previewOverlay.visibility = View.VISIBLE
                binding.previewIdle.visibility = View.GONE
                binding.previewLoading.visibility = View.VISIBLE
                binding.previewError.visibility = View.GONE
                // Loading and error states show the logo of the channel the preview is trying to
                // play.
                liveChannel?.let { showPreviewLogo(it, forChannelSwitch = true) }
                channelAdapter.setPlayingChannelId(liveChannel?.chid)
            }
            LivePreviewController.PreviewState.Playing -> {
                binding.previewOverlay.visibility = View.GONE
                binding.previewLoading.visibility = View.GONE
                binding.previewError.visibility = View.GONE
                channelAdapter.setPlayingChannelId(liveChannel?.chid)
            }
            LivePreviewController.PreviewState.Stopped -> {
                binding.previewOverlay.visibility = View.VISIBLE
                binding.previewIdle.visibility = View.VISIBLE
                binding.previewLoading.visibility = View.GONE
                binding.previewError.visibility = View.GONE
                channelAdapter.setPlayingChannelId(null)
                // When stopped, the logo follows the focused channel instead.
                currentChannel?.let { showPreviewLogo(it) }
            }
            is LivePreviewController.PreviewState.Error -> {
                binding.previewOverlay.visibility = View.VISIBLE
                binding.previewIdle.visibility = View.GONE
                binding.previewLoading.visibility = View.GONE
                binding.previewError.text = getString(R.string.preview_error)
                binding.previewError.visibility = View.VISIBLE
                liveChannel?.let { showPreviewLogo(it, forChannelSwitch = true) }
                channelAdapter.setPlayingChannelId(liveChannel?.chid)
            }
        }
    }

    /** Backdrop TMDb do programa em cache por chid+programa, ou null se não achou. */
    internal suspend fun fetchBackdrop(channel: Channel, programName: String): String? {
        val key = channel.chid to programName
        // Entries are never removed while the activity lives. Failed lookups return null and are
        // not cached, so they are retried on the next request.
        backdropCache[key]?.let { return it }
        // lifecycleScope resumes on the main thread, so this HashMap is only touched from one
        // thread.
        val url = TmdbRepository.get(this).backdropForProgram(programName) ?: return null
        backdropCache[key] = url
        return url
    }

    private fun pageView(page: HomePage): View = when (page) {
        HomePage.CATEGORIES -> binding.pageCategories
        HomePage.PANEL -> binding.pagePanel
        HomePage.CHANNELS -> binding.pageChannels
    }

    /** Aplica a página atual à visibilidade das colunas (estado inicial, sem animação). */
    private fun updatePageVisibility() {
        HomePage.values().forEach { page ->
            pageView(page).visibility = if (page == currentPage) View.VISIBLE else View.GONE
        }
    }

    /**
     * Coluna 1 ← categorias. Troca e foca um item.
     */
    private fun showCategoriesPage(animate: Boolean) {
        updatePageTransition(HomePage.CATEGORIES, animate)
        // Posting lets the visibility change and layout finish before the list item is focused.
        binding.recyclerGroups.post { groupAdapter.scrollToSelected(binding.recyclerGroups, 0) }
        showBannerPage(HomePage.CATEGORIES)
    }

    /** Coluna 2 (miniapp) ← subcategorias do painel. Foca um item. */
    private fun showPanelPage(animate: Boolean) {
        updatePageTransition(HomePage.PANEL, animate)
        binding.recyclerPanel.post { panelAdapter.scrollToSelected(binding.recyclerPanel, 0) }
        showBannerPage(HomePage.PANEL)
    }

    /** Coluna 3 (canais) → lista de canais. Foca um item. */
    private fun showChannelsPage(animate: Boolean) {
        updatePageTransition(HomePage.CHANNELS, animate)
        binding.recyclerChannels.post { channelList() }
        showBannerPage(HomePage.CHANNELS)
    }

    /** Foca a lista de canais; sem canais, foca o botão de voltar. */
    private fun channelList() {
        if (channelAdapter.itemCount > 0) channelAdapter.scrollToSelected(binding.recyclerChannels) else binding.buttonChannelsBack.requestFocus()
    }

    /**
     * Depois da transição, leva o foco para a página se ele ainda estiver no menu superior ou em lugar nenhum.
     */
    private fun showBannerPage(page: HomePage) {
        val root = pageView(page)
        root.postDelayed({
            // This runs 300 ms after the 180 ms transition and does nothing if the user has
            // already moved to another page.
            if (isFinishing || isDestroyed || currentPage != page || root.visibility != View.VISIBLE) return@postDelayed
            if (root.hasFocus()) return@postDelayed
            val topBar = listOf<View>(
                binding.tabTv, binding.tabEsportes, binding.tabFilmes, binding.tabSeries,
                binding.tabNovelas, binding.tabInfantil, binding.iconFavorites, binding.iconSearch,
                binding.iconAccount, binding.iconAdult, binding.iconSettings,
            )
            // Focus that landed somewhere outside the top bar is left alone. It is moved only when
            // nothing has focus or a top-bar item holds it.
            if (currentFocus != null && topBar.none { it.hasFocus() }) return@postDelayed
            val target = when (page) {
                HomePage.CHANNELS -> binding.buttonChannelsBack
                HomePage.PANEL -> binding.buttonPanelBack
                // The categories list may have no laid-out child yet; then focus is not moved.
                HomePage.CATEGORIES -> binding.recyclerGroups.getChildAt(0) ?: return@postDelayed
            }
            target.requestFocus()
        }, 300L)
    }

    /** Transição para [target]: a saída e a entrada seguem o sentido da navegação lateral. */
    private fun updatePageTransition(target: HomePage, animate: Boolean) {
        val from = currentPage
        currentPage = target
        val incoming = pageView(target)
        if (animate && from != target) {
            val outgoing = pageView(from)
            // Only the two pages taking part in the transition stay visible; any third page is
            // hidden at once.
            HomePage.values().forEach { page -> if (page != target && page != from) pageView(page).visibility = View.GONE }
            val forward = target.ordinal > from.ordinal
            // The slide distance is a quarter of the column width, with width clamped to at least
            // 1 so an unmeasured layout still slides. Example: width 1200 gives 300 px. The sign
            // follows enum order CATEGORIES < PANEL < CHANNELS, so moving forward enters from the
            // right.
            val shift = binding.layoutColumns.width.coerceAtLeast(1) * 0.25f * if (forward) 1f else -1f
            outgoing.animate().cancel()
            incoming.animate().cancel()
            // The outgoing page moves the opposite way to the incoming one, fading out over the
            // same 180 ms.
            outgoing.animate().translationX(-shift).alpha(0f).setDuration(180L)
                .withEndAction { hideOutgoing(from, outgoing) }
                .start()
            // The incoming page gets its starting offset and alpha before it becomes visible, so
            // it never shows a frame at its final position.
            incoming.translationX = shift
            incoming.alpha = 0f
            incoming.visibility = View.VISIBLE
            incoming.animate().translationX(0f).alpha(1f).setDuration(180L).start()
        } else {
            updatePageVisibility()
        }
    }

    private fun hideOutgoing(from: HomePage, outgoing: View) {
        // The outgoing page is hidden only if the user has not navigated back to it while it
        // animated. Its offset and alpha are reset either way, so a later transition starts from a
        // clean state.
        if (currentPage != from) outgoing.visibility = View.GONE
        outgoing.translationX = 0f
        outgoing.alpha = 1f
    }

    /** Mostra ou esconde o indicador de carregamento do catálogo (esconde a mensagem ao mostrar). */
    internal fun setLoading(visible: Boolean) {
        binding.progressLoading.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) binding.textMessage.visibility = View.GONE
    }

    /**
     * Mostra a mensagem de feedback sobre a tela ativa.
     */
    internal fun showBanner(text: String) {
        binding.textMessage.text = text
        binding.textMessage.visibility = View.VISIBLE
    }

    /** Largura da coluna de categorias conforme o título mais longo. */
    private fun measureGroupWidth(groups: List<DisplayGroup>): Int {
        val density = resources.displayMetrics.density
        val paint = TextPaint().apply {
            textSize = resources.displayMetrics.scaledDensity * 18f
            typeface = Typeface.DEFAULT_BOLD
        }
        val widest = groups.maxOfOrNull { paint.measureText(TitleFormatter.format(it.title)) } ?: 0f
        // Título + margens, limitado a 320–480dp.
        return (widest + 58 * density + 110 * density).coerceIn(320f * density, density * 480f).toInt()
    }

    /** Mesmo canal já ativo na prévia abre em tela cheia; senão só troca a prévia. */
    private fun playOrPreview(channel: Channel) {
        setCurrentChannel(channel)
        // The first OK on a channel starts the preview; a second OK on the same live channel opens
        // the full-screen player.
        if (preview.currentChannel?.chid == channel.chid && preview.isActive) {
            openPlayer(channel)
        } else {
            previewOnly(channel)
        }
    }

    /** Troca o grupo exibido na lista de canais e vai para a página de canais. */
    private fun selectGroup(key: String) {
        selectedGroup = key
        HomeStatePreferences.setLastGroupKey(this, key)
        val cat = catalog
        val panelKey = cat?.panelKeyOfItem(key)
        openPanelKey = panelKey
        // Column 1 highlights the panel that contains the item, or the key itself for a top-level
        // group.
        groupAdapter.setSelectedKey(panelKey ?: key)
        // Categoria dentro do painel: marca também ela no miniapp.
        if (panelKey != null) panelAdapter.setSelectedKey(key)
        showGroup(key)
        showChannelsPage(animate = true)
    }

    /** Abre o miniapp de um painel. */
    private fun openPanel(panelKey: String) {
        openPanelKey = panelKey
        // The panel is rebound from the current catalog each time it opens, so a reload is
        // reflected.
        bindPanel(panelKey)
        groupAdapter.setSelectedKey(panelKey)
        showPanelPage(animate = true)
    }

    /** Preenche a coluna 2 com o título e as subcategorias do painel aberto. */
    private fun bindPanel(panelKey: String) {
        // A key that is not a panel in the current catalog leaves column 2 unchanged.
        val panel = catalog?.panel(panelKey) ?: return
        binding.textPanelTitle.text = panel.title
        panelAdapter.setGroups(panel.items.map { item ->
            DisplayGroup(item.key, item.label, item.count, false, false)
        }, selectedGroup)
    }

    private fun clearPreview() {
        previewJob?.cancel()
        currentPreviewKey = null
        binding.previewBackdrop.visibility = View.GONE
        binding.previewBackdropScrim.visibility = View.GONE
    }

    private fun firstTagId(channel: Channel): String? = channel.tags?.firstOrNull()?.id?.toString()

    /** Pré-carrega o backdrop do programa no ar, com atraso para não disparar em scroll rápido. */
    private fun prefetchBackdrop(channel: Channel) {
        val programName = currentProgramName(channel) ?: return
        // A cached backdrop needs no prefetch, and the previous prefetch job is left as is.
        if (backdropCache.containsKey(channel.chid to programName)) return
        // Cancela o pré-carregamento anterior ao trocar de canal (scroll rápido pela lista).
        logoJob?.cancel()
        logoJob = lifecycleScope.launch {
            // This 250 ms wait is what gets cancelled when focus moves on, so fast scrolling
            // triggers no lookups.
            delay(250)
            val url = fetchBackdrop(channel, programName) ?: return@launch
            // This only warms the image loader's cache at 960×540; nothing is displayed here.
            imageLoader.enqueue(ImageRequest.Builder(this@HomeActivity).data(url).size(960, 540).build())
        }
    }

    /** Preenche a lista de canais do grupo e escolhe o canal em foco. */
    private fun showGroup(group: String) {
        val cat = catalog ?: return
        val channels = channelsForGroup(group, cat)
        binding.textGroupTitle.text = TitleFormatter.format(groupTitle(group, cat))
        binding.textChannelCount.text = channels.size.toString()
        channelAdapter.submitChannels(channels)
        // Marca o canal que está na prévia.
        channelAdapter.setPlayingChannelId(preview.currentChannel?.chid)
        // Foca o canal salvo (só na primeira vez) ou o canal atual; senão o primeiro do grupo.
        val wantedChid = pendingChannelChid ?: currentChannel?.chid
        // The saved channel is consumed by the first group shown, even when that group does not
        // contain it.
        pendingChannelChid = null
        val focus = wantedChid?.let { chid -> channels.firstOrNull { it.chid == chid } }
            ?: channels.firstOrNull()
        if (focus != null) {
            channelAdapter.setSelectedChannelId(focus.chid)
            setCurrentChannel(focus)
        } else {
            clearNowPlaying()
        }
    }

    /** Canais de um grupo: favoritos, histórico (na ordem do histórico) ou um grupo do catálogo. */
    private fun channelsForGroup(group: String, cat: ChannelCatalog): List<Channel> = when (group) {
        "FAVORITES" -> {
            val favorites = FavoritesPreferences.getAll(this)
            // This keeps catalog order, not the order favorites were added. Favorites missing from
            // the visible channels are dropped.
            cat.visibleChannels.filter { it.chid in favorites }
        }
        "HISTORY" -> {
            val byChid = cat.visibleChannels.associateBy { it.chid }
            // This keeps history order. Entries whose channel is no longer visible are dropped.
            HistoryPreferences.getAll(this).mapNotNull { byChid[it] }
        }
        else -> cat.channelsInGroup(group)
    }

    /** Torna [channel] o canal em foco: nome, programa atual e prefetch do backdrop. */
    private fun setCurrentChannel(channel: Channel) {
        currentChannel = channel
        // This is saved on every focus change, so a restart returns to the last focused channel.
        HomeStatePreferences.setLastChannelChid(this, channel.chid)
        // The displayed name falls back from the channel's name to its id, then to "Canal" plus
        // the chid.
        binding.textChannelName.text = channel.name?.init ?: channel.id ?: "Canal ${channel.chid}"

        binding.previewInfo.visibility = View.VISIBLE
        // Pré-carrega o backdrop do programa atual.
        prefetchBackdrop(channel)
        val events = catalog?.epgByChannel?.get(channel.chid) ?: emptyList()
        showNowPlaying(events)
        // Sem prévia ativa, mostra a logo do canal focado.
        if (!preview.isActive && preview.currentChannel == null) showPreviewLogo(channel)
    }

    /** Some com o "passando agora" quando o grupo não tem canal focado. */
    private fun clearNowPlaying() {
        binding.previewInfo.visibility = View.GONE
        binding.textChannelName.text = ""
        binding.textNowPlaying.text = ""
        binding.progressNowPlaying.visibility = View.GONE
    }

    /** Nome do programa no ar agora no canal, ou null. */
    private fun currentProgramName(channel: Channel): String? {
        val now = System.currentTimeMillis()
        return (catalog?.epgByChannel?.get(channel.chid) ?: emptyList())
            .firstOrNull { event ->
                val start = event.time ?: return@firstOrNull false
                val end = event.endTime ?: return@firstOrNull false
                // This is a half-open interval: a program ending exactly now is no longer current.
                now < end && start <= now
            }?.name?.takeIf { it.isNotBlank() }
    }

    private fun showNowPlaying(events: List<EpgProgram>) {
        val now = System.currentTimeMillis()
        val current = events.firstOrNull { event ->
            val start = event.time ?: return@firstOrNull false
            val end = event.endTime ?: return@firstOrNull false
            now < end && start <= now
        }
        if (current == null) {
            binding.textNowPlaying.text = ""
            binding.progressNowPlaying.visibility = View.GONE
            return
        }
        // Both values are non-null because the filter above only accepts events that have both
        // times set.
        val start = current.time!!
        val end = current.endTime!!
        binding.textNowPlaying.text = "${getString(R.string.now_playing_label)} · ${current.name ?: ""} · ${timeFormat.format(start)}–${timeFormat.format(end)}"
        // The filter above only accepts events with start <= now < end, so end - start is always
        // positive here. Example: a 20:00–21:00 program at 20:15 gives 15 / 60 × 100 = 25.
        binding.progressNowPlaying.progress = (((now - start).toFloat() / (end - start)) * 100f).toInt().coerceIn(0, 100)
        binding.progressNowPlaying.visibility = View.VISIBLE
    }

    /** Título exibido para a chave do grupo. */
    private fun groupTitle(group: String, cat: ChannelCatalog): String = when (group) {
        "ALL" -> getString(R.string.group_all)
        "FAVORITES" -> getString(R.string.group_favorites)
        "HISTORY" -> getString(R.string.group_history)
        else -> cat.groupTitle(group)
    }

    /** Pré-visualiza um canal no frame da home sem sair da tela. */
    private fun previewOnly(channel: Channel) {
        HistoryPreferences.recordAccess(this, channel.chid)
        preview.play(channel)
    }

    /** Abre o player em tela cheia com o programa atual e o próximo do EPG. */
    private fun openPlayer(channel: Channel) {
        // Sem endereço de reprodução, não abre.
        val url = LiveEngine.getFirstSourceAddress(channel)?.takeIf { it.isNotBlank() } ?: return
        HistoryPreferences.recordAccess(this, channel.chid)
        // Mesmo canal já na prévia: a prévia passa para a tela cheia; senão a prévia é parada.
        val sameChannelLive = preview.currentChannel?.chid == channel.chid
        // The same channel hands its playback over to the full-screen player; any other channel
        // stops the preview first. validatePlayback below follows the same flag.
        if (sameChannelLive) preview.handoff() else preview.stop()
        val title = channel.name?.init ?: channel.id ?: "Canal ${channel.chid}"
        val logoUrl = channel.logoUrl

        // Agora e próximo programa do EPG, pré-calculados para a barra de progresso no player.
        val now = System.currentTimeMillis()
        val programs = (catalog?.epgByChannel?.get(channel.chid) ?: emptyList())
            .sortedBy { it.time }
        val current = programs.firstOrNull { p ->
            val s = p.time ?: return@firstOrNull false
            val e = p.endTime ?: return@firstOrNull false
            now < e && s <= now
        }
        val next = programs.firstOrNull { p ->
            val s = p.time ?: return@firstOrNull false
            s > now
        }

        PlayerActivity.launchChannel(
            this, title, url, channel.chid, logoUrl,
            currentName = current?.name,
            currentStart = current?.time,
            currentEnd = current?.endTime,
            nextName = next?.name,
            nextStart = next?.time,
            fromPreview = sameChannelLive,
        )
    }

}
