package br.com.mellanor.passenger.taximachine.passageiro;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.Util;
import br.com.util.mapa.EnderecoViewManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.maps.android.SphericalUtil;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EstimativasCategoriasActivity extends MapControllerActivity {
    private ConstraintLayout clEnderecoViews, clGps;
    private FragmentContainerView containerMapa;
    private Polyline polylineRota;
    private ImageView imgGps;
    private ImageView imgPositionGps;
    private Marker markerOrigem;
    private Marker markerDestino;
    private ArrayList<Marker> markerParadas;
    private Marker markerLocalAtual;
    private Circle circleLocalAtual;
    boolean localizandoVisivel = false;
    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;
    private EnderecoViewManager enderecoViewManager;
    private LinkedList<Polyline> polylineList;
    private NovaSolicitacaoSetupObj novaSetupObj;

    /**
     * Draws the route as arcs from the origin through every stop to the destination. The arcs
     * start transparent and are greyed in piece by piece by an animation. Nothing is drawn without
     * an origin, and only old routes are cleared when there is no destination.
     */
    private void desenharArcos() {
        if (!hasGoogleMapController() || markerOrigem == null) {
            return;
        }

        final GoogleMap googleMap = getGoogleMapController();

        // Old routes are cleared before the destination check, so removing the destination also
        // removes the arcs already on the map.
        apagarRotas();

        if (markerDestino == null) {
            return;
        }

        final LinkedList<LatLng> polylinePoints = new LinkedList<>();

        LatLng latLngOrigem = markerOrigem.getPosition();
        // Holds origin, then stops, then destination: with 2 stops the array has 4 slots, and the
        // loop below runs 3 times, once per leg.
        LatLng[] latLngs = new LatLng[markerParadas.size() + 2];
        latLngs[0] = latLngOrigem;
        for (int i = 0; i < markerParadas.size() + 1; i++) {
            LatLng latLngDestino;
            if (i == markerParadas.size()) {
                latLngDestino = markerDestino.getPosition();
            } else {
                latLngDestino = markerParadas.get(i).getPosition();
            }
            latLngs[i + 1] = latLngDestino;
            // Cada trecho vai no início: a lista fica do último destino até a origem
            polylinePoints.addAll(0, getPolyline(latLngOrigem, latLngDestino).getPoints());
            latLngOrigem = latLngDestino;
        }

        polylineList = new LinkedList<>();
        PolylineOptions options = new PolylineOptions();

        // Splits the points into short polylines so they can be coloured one at a time. When a
        // chunk holds 4 points, the current point closes it as the 5th and is then added again to
        // start the next chunk, so neighbouring chunks share an end and the line has no gaps.
        for (LatLng lgn : polylinePoints) {
            if (options.getPoints().size() >= 4) {
                options.add(lgn);
                options.width(getResources().getDisplayMetrics().density * 4);
                options.color(Color.TRANSPARENT);
                options.startCap(new RoundCap()).endCap(new RoundCap());
                polylineList.add(googleMap.addPolyline(options));
                options = new PolylineOptions();
            }
            options.add(lgn);
        }

        // The last, possibly shorter, chunk is always added, even when it holds only one point.
        options.width(5);
        options.color(Color.TRANSPARENT);
        options.startCap(new RoundCap()).endCap(new RoundCap());
        polylineList.add(googleMap.addPolyline(options));

        // With n stops the animation repeats n+1 times and takes 600 ms per leg. With 1 stop that
        // is 2 repeats over 1200 ms each, after a 600 ms delay.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(markerParadas.size() + 1);
        animator.setDuration(600L * (markerParadas.size() + 1));
        animator.setStartDelay(600);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public int lastFractionIndex = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction restarts at 0 on every repeat, but lastFractionIndex is kept.
                // Because of that, later repeats only recolour chunks not reached yet.
                final float fractionPassed = animation.getAnimatedFraction();
                for (int i = lastFractionIndex; i < (fractionPassed * polylineList.size()); i++) {
                    // Walks the chunk list from its end. The point list was built from the last
                    // destination back to the origin, so colouring starts at the origin and moves
                    // toward the destination.
                    Polyline line = polylineList.get(polylineList.size() - 1 - i);
                    line.setColor(ContextCompat.getColor(
                            EstimativasCategoriasActivity.this, R.color.polyline_cinza));
                    lastFractionIndex = i;
                }
            }
        });
        animator.start();
    }

    /**
     * Removing a polyline from the map does not empty polylineList. desenharArcos replaces the
     * list right after calling this.
     */
    private void apagarRotas() {
        if (polylineRota != null) {
            polylineRota.remove();
        }

        if (!Util.ehVazio(polylineList)) {
            for (Polyline polyline : polylineList) {
                polyline.remove();
            }
        }
    }

    /**
     * Builds a circular arc between two points, from destino to origem, made of 102 points:
     * destino, 100 arc samples and origem. The circle centre (apex) sits off to the side of the
     * segment's midpoint. For 1000 m between the points, metade is 500 m, the radius
     * (alturaTriangulo) is 500 / sin 45° ≈ 707 m, and the apex is 500 m from the midpoint. The arc
     * therefore spans 90°.
     */
    private PolylineOptions getPolyline(LatLng origem, LatLng destino) {
        PolylineOptions options = new PolylineOptions();

        double distanciaPontos = SphericalUtil.computeDistanceBetween(origem, destino);
        double metade = distanciaPontos / 2.0;
        double angulo = Math.PI / 4.0;

        double alturaTriangulo = metade / Math.sin(angulo);
        double baseTriangulo = Math.cos(angulo) * alturaTriangulo;

        double headingEntrePontos = SphericalUtil.computeHeading(origem, destino);
        LatLng midPoint = SphericalUtil.computeOffset(origem, metade, headingEntrePontos);
        // Picks which side of the segment the arc bulges toward, based only on whether the
        // destination lies east or west of the origin.
        double rotacaoDirecao = origem.longitude - destino.longitude > 0 ? -1.0 : 1.0;
        LatLng apexPoint = SphericalUtil.computeOffset(midPoint,
                baseTriangulo, headingEntrePontos + rotacaoDirecao * 90.0);
        options.add(destino);

        int intervalos = 100;
        double headingInicial = SphericalUtil.computeHeading(apexPoint, destino);

        // Steps 0.9° per sample, starting from the heading apex→destino, so 100 samples cover the
        // 90° arc.
        for (int i = 0; i < intervalos; i++) {
            double heading =
                    headingInicial + rotacaoDirecao * -1.0 * (i * (90.0 / (double) intervalos));
            LatLng arcoPoint = SphericalUtil.computeOffset(apexPoint, alturaTriangulo, heading);
            options.add(arcoPoint);
        }
        options.add(origem);
        return options;
    }

    /**
     * localizandoVisivel keeps repeated calls from posting the spinner again while it is already
     * showing. The spinner always hides itself 2000 ms after it appears.
     */
    private void mostrarLocalizando(boolean mostrar) {
        if (mostrar && !imgGps.isShown() && !localizandoVisivel) {
            localizandoVisivel = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clGps.setContentDescription(getString(R.string.recentralizando_o_mapa));
                    imgGps.setVisibility(View.VISIBLE);
                    imgPositionGps.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(EstimativasCategoriasActivity.this, R.anim.anim_rot_clock);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    imgGps.startAnimation(animation);
                    handler.postDelayed(() ->
                            mostrarLocalizando(false), 2000);
                }
            });
        }
        if (!mostrar & imgGps.isShown() && localizandoVisivel) {
            localizandoVisivel = false;
            imgGps.clearAnimation();
            clGps.setContentDescription(getString(R.string.centralizar_mapa));
            imgGps.setVisibility(View.GONE);
            imgPositionGps.setVisibility(View.VISIBLE);
        }
    }

    private void configurarExibicaoMarcadores(boolean exibirMarcadores) {
        if (!hasGoogleMapController()) {
            return;
        }
        if (markerOrigem != null) markerOrigem.setVisible(exibirMarcadores);
        if (markerDestino != null) markerDestino.setVisible(exibirMarcadores);
        clEnderecoViews.setVisibility(exibirMarcadores ? View.VISIBLE : View.GONE);

        if (!Util.ehVazio(markerParadas)) {
            for (Marker marker : markerParadas) {
                marker.setVisible(exibirMarcadores);
            }
        }
        if (!Util.ehVazio(polylineList)) {
            for (Polyline polyline : polylineList) {
                polyline.setVisible(exibirMarcadores);
            }
        }
        if (polylineRota != null) polylineRota.setVisible(exibirMarcadores);

        if (markerLocalAtual != null) markerLocalAtual.setVisible(exibirMarcadores);
        if (circleLocalAtual != null) circleLocalAtual.setVisible(exibirMarcadores);
    }

    /**
     * Places the address windows beside the origin and destination markers. It uses the computed
     * best anchors when both window sizes are known and a fitting pair exists. Otherwise it falls
     * back to fixed anchors chosen by where the points lie relative to each other.
     */
    private void configurarAncorasMarcadores() {
        if (!hasGoogleMapController()) return;

        // Pontos principais
        if (markerOrigem == null) return;

        if (markerDestino != null &&
                novaSetupObj.getEnderecoDestino().getLatLng() != null &&
                alturaWindowOrigem > 0 && alturaWindowDestino > 0) {
            // Obter ancoras para os marcadores
            float[] ancorasMarcadores = obterAncorasMarcadores(markerOrigem,
                    markerDestino, larguraWindowOrigem, alturaWindowOrigem,
                    larguraWindowDestino, alturaWindowDestino);

            if (ancorasMarcadores != null) {
                enderecoViewManager.setAncoraJanela(markerOrigem, ancorasMarcadores[0], ancorasMarcadores[1], true);
                enderecoViewManager.setAncoraJanela(markerDestino, ancorasMarcadores[2], ancorasMarcadores[3], true);
                return;
            }
        }

        float ancoraXOrigem;
        float ancoraYOrigem;
        float ancoraXDestino;
        float ancoraYDestino;

        boolean temEnderecoCompleto = novaSetupObj.getEnderecoOrigem().getLatLng() != null &&
                novaSetupObj.getEnderecoDestino().getLatLng() != null;

        if (markerOrigem != null) {
            // A window goes below (1.70) or above (-0.70) its marker depending on which point is
            // further north, and leans slightly left or right by longitude. With no destination,
            // the origin window sits to the left at the marker's height.
            ancoraXOrigem = (markerDestino == null || !temEnderecoCompleto) ? -0.10f : ((novaSetupObj.getEnderecoDestino().getLng() < novaSetupObj.getEnderecoOrigem().getLng()) ? 0.45f : 0.55f);
            ancoraYOrigem = (markerDestino == null || !temEnderecoCompleto) ? 0.5f : ((novaSetupObj.getEnderecoDestino().getLat() < novaSetupObj.getEnderecoOrigem().getLat()) ? 1.70f : -0.70000005f);
            enderecoViewManager.setAncoraJanela(markerOrigem, ancoraXOrigem, ancoraYOrigem, true);
        }

        if (markerDestino != null) {
            ancoraXDestino = (markerOrigem == null || !temEnderecoCompleto) ? 0.55f : ((novaSetupObj.getEnderecoOrigem().getLng() < novaSetupObj.getEnderecoDestino().getLng()) ? 0.45f : 0.55f);
            ancoraYDestino = (markerOrigem == null || !temEnderecoCompleto) ? -0.70000005f : ((novaSetupObj.getEnderecoOrigem().getLat() < novaSetupObj.getEnderecoDestino().getLat()) ? 1.70f : -0.70000005f);
            enderecoViewManager.setAncoraJanela(markerDestino, ancoraXDestino, ancoraYDestino, true);
        }
    }

    /**
     * Returns {origemX, origemY, destinoX, destinoY}, or null when there is no map, the map view
     * has not been laid out yet, or no candidate pair scores above 0.
     */
    private float[] obterAncorasMarcadores(
        Marker markerOrigem,
        Marker markerDestino,
        int larguraWindowOrigem,
        int alturaWindowOrigem,
        int larguraWindowDestino,
        int alturaWindowDestino) {

        if (!hasGoogleMapController()) return null;
        if (containerMapa == null ||
                containerMapa.getWidth() == 0 || containerMapa.getHeight() == 0) {
            return null;
        }

        Projection projection = getGoogleMapController().getProjection();
        Point pontoInicioWindowOrigem = projection.toScreenLocation(markerOrigem.getPosition());
        Point pontoInicioWindowDestino = projection.toScreenLocation(markerDestino.getPosition());

        // Screen points are moved into the map's usable area: a 5 px side margin, with the top
        // padding removed. This makes (0,0)..(larguraMapa, alturaMapa) the visible bounds.
        int larguraMapa = containerMapa.getWidth() - 2 * 5;
        int alturaMapa = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;
        if (alturaMapa <= 0) {
            CrashUtil.log("Altura do mapa menor ou igual a zero.");
        }
        Point topLeft = new Point(0, 0);
        Point bottomRight = new Point(larguraMapa, alturaMapa);
        pontoInicioWindowOrigem.y -= mapTopPadding;
        pontoInicioWindowDestino.y -= mapTopPadding;
        pontoInicioWindowOrigem.x -= 5;
        pontoInicioWindowDestino.x -= 5;

        // Both markers are treated as squares of map_dot_marker_size when checking whether a
        // window covers them.
        int size = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
        int larguraMarkerOrigem = size;
        int alturaMarkerOrigem = size;
        int larguraMarkerDestino = size;
        int alturaMarkerDestino = size;

        float[][] posicoesAncoras = {
                {-0.1f, 1.05f},  // Esquerda
                {-0.1f, 0.9f},
                {-0.1f, 0.7f},
                {-0.1f, 0.5f},  // Esquerda
                {-0.1f, 0.3f},
                {-0.1f, 0.1f},
                {-0.1f, -0.05f}, // Superior

                {0.15f, -0.05f},  // Superior
                {0.35f, -0.05f},
                {0.55f, -0.05f},
                {0.75f, -0.05f},
                {0.95f, -0.05f},
                {1.05f, -0.05f}, // Direita

                {1.05f, 0.1f},  // Direita
                {1.1f, 0.3f},
                {1.1f, 0.5f},
                {1.1f, 0.7f},
                {1.1f, 0.9f},
                {1.1f, 1.1f},  // Inferior
                {-0.1f, 1.1f},

                {0.7f, 1.8f},  // Inferior
                {0.5f, 1.8f},
                {0.3f, 1.8f},
                {0.1f, 1.8f},
        };

        List<float[]> ancorasValidasOrigem = new ArrayList<>();
        List<float[]> ancorasValidasDestino = new ArrayList<>();

        for (int i = 0; i < posicoesAncoras.length; i++) {
            // Calcula deslocamentos necessários com base nas âncoras
            float ancoraX = posicoesAncoras[i][0];
            float ancoraY = posicoesAncoras[i][1];

            // An anchor (ax, ay) moves the window centre by (0.5 - ax) × size from the marker. For
            // anchor {-0.1, 0.5} and a 200 px wide window, the centre sits 120 px to the right of
            // the marker.
            float deslocamentoXOrigem = 0.5f - ancoraX;
            float deslocamentoYOrigem = 0.5f - ancoraY;

            float deslocamentoXDestino = 0.5f - ancoraX;
            float deslocamentoYDestino = 0.5f - ancoraY;

            // Calcula as novas posições com os deslocamentos aplicados
            Point inicioReajustadoWindowOrigem = new Point(
                    (int) (pontoInicioWindowOrigem.x + larguraWindowOrigem * deslocamentoXOrigem),
                    (int) (pontoInicioWindowOrigem.y + alturaWindowOrigem * deslocamentoYOrigem)
            );

            Point inicioReajustadoWindowDestino = new Point(
                    (int) (pontoInicioWindowDestino.x + larguraWindowDestino * deslocamentoXDestino),
                    (int) (pontoInicioWindowDestino.y + alturaWindowDestino * deslocamentoYDestino)
            );

            // Verifica se a janela não cobre o outro marcador e fica mais perto do próprio marcador
            if (100 == calcularOverlapJanelas(inicioReajustadoWindowOrigem, pontoInicioWindowDestino,
                    larguraWindowOrigem, alturaWindowOrigem, larguraMarkerDestino, alturaMarkerDestino)) {
                if (100 == calcularDistanciaMarcadores(inicioReajustadoWindowOrigem, pontoInicioWindowOrigem,
                        pontoInicioWindowDestino, larguraWindowOrigem, alturaWindowOrigem)) {
                    ancorasValidasOrigem.add(posicoesAncoras[i]);
                }
            }

            if (100 == calcularOverlapJanelas(inicioReajustadoWindowDestino, pontoInicioWindowOrigem,
                    larguraWindowDestino, alturaWindowDestino, larguraMarkerOrigem, alturaMarkerOrigem)) {
                if (100 == calcularDistanciaMarcadores(inicioReajustadoWindowDestino, pontoInicioWindowDestino,
                        pontoInicioWindowOrigem, larguraWindowDestino, alturaWindowDestino)) {
                    ancorasValidasDestino.add(posicoesAncoras[i]);
                }
            }
        }

        int usabilidadeAncorasMarcadores = 0;
        float[] melhorAncoraOrigem = null;
        float[] melhorAncoraDestino = null;
        // Tries every pair of surviving anchors. Each window scores overlap × visibility / 100,
        // and the pair scores the product / 100. For example, 100 × 80 / 100 = 80 and 90 give 72.
        // Only a strictly higher score replaces the best, so on a tie the first pair found is
        // kept.
        for (int i = 0; i < ancorasValidasDestino.size(); i++) {
            float ancoraXDestino = ancorasValidasDestino.get(i)[0];
            float ancoraYDestino = ancorasValidasDestino.get(i)[1];
            for (int ii = 0; ii < ancorasValidasOrigem.size(); ii++) {
                float ancoraXOrigem = ancorasValidasOrigem.get(ii)[0];
                float ancoraYOrigem = ancorasValidasOrigem.get(ii)[1];

                float deslocamentoXOrigem = 0.5f - ancoraXOrigem;
                float deslocamentoYOrigem = 0.5f - ancoraYOrigem;

                float deslocamentoXDestino = 0.5f - ancoraXDestino;
                float deslocamentoYDestino = 0.5f - ancoraYDestino;

                // Calcula as novas posições com os deslocamentos aplicados
                Point inicioReajustadoWindowOrigem = new Point(
                        (int) (pontoInicioWindowOrigem.x + larguraWindowOrigem * deslocamentoXOrigem),
                        (int) (pontoInicioWindowOrigem.y + alturaWindowOrigem * deslocamentoYOrigem)
                );

                Point inicioReajustadoWindowDestino = new Point(
                        (int) (pontoInicioWindowDestino.x + larguraWindowDestino * deslocamentoXDestino),
                        (int) (pontoInicioWindowDestino.y + alturaWindowDestino * deslocamentoYDestino)
                );

                int visibilidadeWindowOrigem = calcularVisibilidadeJanela(inicioReajustadoWindowOrigem,
                        larguraWindowOrigem, alturaWindowOrigem, topLeft, bottomRight);
                int overlapWindowOrigem = calcularOverlapJanelas(inicioReajustadoWindowOrigem,
                        inicioReajustadoWindowDestino, larguraWindowOrigem, alturaWindowOrigem,
                        larguraWindowDestino, alturaWindowDestino);
                int relevanciaWindowOrigem = (int) ((float) (overlapWindowOrigem * visibilidadeWindowOrigem) / 100.0f);

                int visibilidadeWindowDestino = calcularVisibilidadeJanela(inicioReajustadoWindowDestino,
                        larguraWindowDestino, alturaWindowDestino, topLeft, bottomRight);
                int overlapWindowDestino = calcularOverlapJanelas(inicioReajustadoWindowDestino,
                        inicioReajustadoWindowOrigem, larguraWindowDestino, alturaWindowDestino,
                        larguraWindowOrigem, alturaWindowOrigem);
                int relevanciaWindowDestino = (int) ((float) (overlapWindowDestino * visibilidadeWindowDestino) / 100.0f);

                int usabilidadeTotal = (int) ((relevanciaWindowOrigem * relevanciaWindowDestino) / 100.0f);
                if (usabilidadeTotal > 0 && usabilidadeTotal > usabilidadeAncorasMarcadores) {
                    melhorAncoraOrigem = ancorasValidasOrigem.get(ii);
                    melhorAncoraDestino = ancorasValidasDestino.get(i);
                    usabilidadeAncorasMarcadores = usabilidadeTotal;
                }
            }
        }

        if (melhorAncoraOrigem == null || melhorAncoraDestino == null) return null;

        return new float[]{
                melhorAncoraOrigem[0], melhorAncoraOrigem[1],
                melhorAncoraDestino[0], melhorAncoraDestino[1]
        };
    }

    /**
     * Returns the percentage of the window's area that lies inside the bounds, from 0 to 100. 100
     * needs the window strictly inside; touching an edge already takes the clipped path. A 100×50
     * window with 20 px past the right edge keeps 80 × 50, which gives 80.
     */
    public static int calcularVisibilidadeJanela(
            Point centroJanela,
            int larguraJanela,
            int alturaJanela,
            Point limiteSuperiorEsquerdo,
            Point limiteInferiorDireito
    ) {
        // Calcula as bordas da janela
        int esquerda = centroJanela.x - larguraJanela / 2;
        int direita = centroJanela.x + larguraJanela / 2;
        int topo = centroJanela.y - alturaJanela / 2;
        int baixo = centroJanela.y + alturaJanela / 2;

        // Verifica se a janela está totalmente dentro do mapa
        if (esquerda > limiteSuperiorEsquerdo.x &&
                direita < limiteInferiorDireito.x &&
                topo > limiteSuperiorEsquerdo.y &&
                baixo < limiteInferiorDireito.y) {
            return 100; // 100% visível
        }

        // Calcula a parte visível horizontal
        int larguraVisivel = larguraJanela;

        if (esquerda <= limiteSuperiorEsquerdo.x) { // Borda esquerda
            larguraVisivel -= (limiteSuperiorEsquerdo.x - esquerda);
        }

        if (direita >= limiteInferiorDireito.x) { // Borda direita
            larguraVisivel -= (direita - limiteInferiorDireito.x);
        }

        // Calcula a parte visível vertical
        int alturaVisivel = alturaJanela;

        if (topo <= limiteSuperiorEsquerdo.y) { // Borda superior
            alturaVisivel -= (limiteSuperiorEsquerdo.y - topo);
        }

        if (baixo >= limiteInferiorDireito.y) { // Borda inferior
            alturaVisivel -= (baixo - limiteInferiorDireito.y);
        }

        // Calcula a área visível em relação à área total da janela

        float proporcaoHorizontal = (float) larguraVisivel / (float) larguraJanela;

        // A window lying fully outside can give negative visible sizes, which are clamped to 0.
        return Math.max((int) (proporcaoHorizontal * alturaVisivel / alturaJanela * 100), 0);
    }

    /**
     * Returns 100 minus the percentage of window A's area covered by window B, so the result is
     * not symmetric. Edges that only touch count as overlapping, but with zero area they still
     * return 100. A 100×50 window with a 20×50 overlap returns 80.
     */
    public static int calcularOverlapJanelas(
            Point centroJanelaA, Point centroJanelaB,
            int larguraJanelaA, int alturaJanelaA,
            int larguraJanelaB, int alturaJanelaB
    ) {
        // Calcula os cantos da janela A
        Point cantoEsquerdoJanelaA = new Point(
                centroJanelaA.x - larguraJanelaA / 2,
                centroJanelaA.y - alturaJanelaA / 2
        );
        Point cantoInferiorDireitaJanelaA = new Point(
                centroJanelaA.x + larguraJanelaA / 2,
                centroJanelaA.y + alturaJanelaA / 2
        );

        // Calcula os cantos da janela B
        Point cantoEsquerdoJanelaB = new Point(
                centroJanelaB.x - larguraJanelaB / 2,
                centroJanelaB.y - alturaJanelaB / 2
        );
        Point cantoInferiorDireitaJanelaB = new Point(
                centroJanelaB.x + larguraJanelaB / 2,
                centroJanelaB.y + alturaJanelaB / 2
        );

        // Verifica se há sobreposição
        boolean sobreposicao = !(
                cantoEsquerdoJanelaA.x > cantoInferiorDireitaJanelaB.x ||
                        cantoInferiorDireitaJanelaA.x < cantoEsquerdoJanelaB.x ||
                        cantoEsquerdoJanelaA.y > cantoInferiorDireitaJanelaB.y ||
                        cantoInferiorDireitaJanelaA.y < cantoEsquerdoJanelaB.y
        );

        if (!sobreposicao) {
            return 100; // Janelas sem sobreposição
        }

        // Calcula as coordenadas da área de sobreposição
        int larguraSobreposicao = Math.min(cantoInferiorDireitaJanelaA.x, cantoInferiorDireitaJanelaB.x) -
                Math.max(cantoEsquerdoJanelaA.x, cantoEsquerdoJanelaB.x);
        int alturaSobreposicao = Math.min(cantoInferiorDireitaJanelaA.y, cantoInferiorDireitaJanelaB.y) -
                Math.max(cantoEsquerdoJanelaA.y, cantoEsquerdoJanelaB.y);

        int areaSobreposicao = larguraSobreposicao * alturaSobreposicao;

        // Calcula a proporção de área visível na janela A
        float areaJanelaA = larguraJanelaA * alturaJanelaA;
        return Math.max(
                100 - (int) (((float) areaSobreposicao / areaJanelaA) * 100),
                0
        );
    }

    /**
     * Compares the distance from the window's rectangle to its own marker with the distance to the
     * other marker. A marker inside the window counts as distance 0. Returns 100 when its own
     * marker is nearer and 99 on a tie. Any other case gives a ratio above 1, so the last line
     * always returns 0.
     */
    public static int calcularDistanciaMarcadores(
            Point centroWindow,
            Point centroMarker,
            Point outroMarker,
            int larguraWindow,
            int alturaWindow) {

        // Calcula os limites da janela
        int esquerda = centroWindow.x - larguraWindow / 2;
        int direita = centroWindow.x + larguraWindow / 2;
        int topo = centroWindow.y - alturaWindow / 2;
        int baixo = centroWindow.y + alturaWindow / 2;

        // Calcula a menor distância horizontal do marcador para a janela
        int distanciaHorizontalCentro = Math.max(esquerda - centroMarker.x, centroMarker.x - direita);
        int distanciaVerticalCentro = Math.max(topo - centroMarker.y, centroMarker.y - baixo);

        int distanciaHorizontalOutro = Math.max(esquerda - outroMarker.x, outroMarker.x - direita);
        int distanciaVerticalOutro = Math.max(topo - outroMarker.y, outroMarker.y - baixo);

        // Limita as distâncias a 0 se o marcador estiver dentro da janela
        if (distanciaHorizontalCentro < 0) distanciaHorizontalCentro = 0;
        if (distanciaVerticalCentro < 0) distanciaVerticalCentro = 0;
        if (distanciaHorizontalOutro < 0) distanciaHorizontalOutro = 0;
        if (distanciaVerticalOutro < 0) distanciaVerticalOutro = 0;

        // Calcula a distância euclidiana ao quadrado para comparação (evita raiz quadrada)
        int distanciaQuadradoCentro = distanciaHorizontalCentro * distanciaHorizontalCentro +
                distanciaVerticalCentro * distanciaVerticalCentro;
        int distanciaQuadradoOutro = distanciaHorizontalOutro * distanciaHorizontalOutro +
                distanciaVerticalOutro * distanciaVerticalOutro;

        if (distanciaQuadradoCentro < distanciaQuadradoOutro) return 100;
        if (distanciaQuadradoCentro == distanciaQuadradoOutro) return 99;

        // Calcula a proporção e ajusta entre 0 e 99
        return Math.max(99 - (int) (((float) distanciaQuadradoCentro / distanciaQuadradoOutro) * 100), 0);
    }
}
