/*
 * Shows a fixed route on a Google Map and lets the user scrub along it with a seek bar. The route
 * is a hard-coded encoded polyline decoded in onMapReady, and the decoded points go to a
 * JourneyPolyline presenter. Seek bar progress is passed to the presenter's moveTo as an index
 * into those points. The presenter reports back through onPointsTrimmed, which shrinks the seek
 * bar range, and the floating button calls its markPoint. Nothing route-related exists until the
 * map is ready, so the presenter and the seek bar listener are only created there.
 */
package com.galletor.traverous.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.traverous.R;

import app.tracking.JourneyPolyline;

import java.util.List;

public class RouteSegmentActivity extends FragmentActivity implements JourneyPolyline.PathListener, OnMapReadyCallback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Assigned in onMapReady and stays unset until the map is ready.
     */
    private GoogleMap map;
    private SeekBar trackSeekBar;
    /**
     * Null until onMapReady. onClick guards against that, and the seek bar listener is attached
     * only after this is assigned, so moveTo never sees null.
     */
    private JourneyPolyline presenter;
    private FloatingActionButton dropPinButton;

    /**
     * Called by the presenter, which got this activity as its PathListener. The seek bar range is
     * kept to valid indices of the remaining points, for example pointCount 50 gives a max of 49
     * and progress 0 to 49.
     */
    @Override
    public void onPointsTrimmed(int pointCount) {
        trackSeekBar.setMax(pointCount - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_drop_pin:
                // The presenter comes with the map; until then there is no route to mark.
                if (presenter != null) presenter.markPoint();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_segment);

        trackSeekBar = findViewById(R.id.sb_track);
        dropPinButton = findViewById(R.id.fab_drop_pin);

        // If the fragment is not found, getMapAsync is never called. onMapReady then never runs,
        // the seek bar gets no listener and the pin button does nothing.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_segments);
        if(mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        dropPinButton.setOnClickListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Rotate gestures are turned off for this map.
        map.getUiSettings().setRotateGesturesEnabled(false);
        // PolyUtil.decode from the Maps utility library turns the encoded string into an ordered
        // list of LatLng points, which is the route used for the whole screen.
        List<LatLng> points = PolyUtil.decode("q_i`GvhhqLy@j@{@l@cAx@_Ax@s@fAo@|@c@`@WVQNW^a@`@o@b@s@x@u@bAk@fAq@nAs@hAq@nA{@pAs@lA_ArAu@rA}@pA_At@y@vAo@bBaAvA_AxAaAlAcAfB{@zA}@pAiA`BiA~AgAfBgAbBgArAiA|AiAtA_AlAcA^iAIcAc@cAu@yA_@_AD_BVcBVoATuAEoAeAiBwAuBcB}BqBwBiB_CmBeC{BiCqBgC_C_CaCcCaCaCyBcCuBgC}BeC{BiC}BaC{BmC{BgC}BmCcCiC_CmC{BmC_CeCcC_C}BiC_CeCqBsC{BcC_CiCeCcCcCcCwB_CsBeCwBsC_CiCqBoCsBgCuBkCgBsCkBiCgBkC{AgC}AiC}A}B}AyBsAuBuBiAmCaAqC]gDCqDT}D~@gDbAqD`AsD~@qDp@aEl@cEf@sEXiEVwDFqDLiDFoDDiDCkDAmDAqDAuD@sDIwDG{DEyDIyDC_ECkD?{DGgEGgEAkEIiEE_ECmEOgECeEPqEHoEH{DHcEDeENaEAwDL{DJwDN{DJ_EByD@yDH_ENeEB_ELgEHmELaEPqEJkE@}DFwECkEA_EOyDIqDO{DWgEY{DWaEe@_E_@yDg@oDi@aEi@yDa@aEo@}Dc@cEa@oEk@qEk@oEi@iEg@qEa@iEk@sEg@iEg@mE_@eEc@aEm@oEk@qDa@uDw@{Dw@}Dq@aEcAwDiAuDkA{DsAkD_BgDaBeD{AoCiB{CyA}CyBeCyB{B{BsByBiB{B{ByB}B{BwB{B{B_C}B_CyB}BcCaC}BmBcCsBiCkBoCgBeDyAqDoAqDaAyDu@yDq@eEi@aEc@qDe@wDa@kDg@oD_@iDk@}CkAgCwAcCiB_BeBkA_Cw@qCEaCD{BZoB|@mBv@eB|@oA|@uA~@sAp@yAz@eBh@aBh@mBPoBTkBBgBNmBTwBPuBHuBHqBj@mBl@qBx@gBjAcBvAcBjBiBfBkBhBmBnBeB~BqAlC_AjC{@rCq@fCi@tCi@tCu@jCq@jC}@jCuAhCsA|ByAjBgBvAsBfA{Bn@iBZmB^kBZuAHaB^{A\\aARsAJsANqA`@mA`@eA^cAl@aAb@{@j@s@Ze@^a@VSTSJm@Zq@Ri@Zs@Zo@Ze@\\g@Zs@h@cFlEUHBi@UT]RSHUJWJa@Xe@Ti@H[Ba@b@]\\c@Ne@Fk@Xe@b@e@X_@`@c@J[Ne@Tk@\\[X[RYBa@Rg@Xa@XWNQFq@XQLQJUTSNURi@Pi@\\o@d@q@Xe@Zc@X]T}@Ne@b@i@Vg@^YFg@^e@Xc@Ng@Zi@Rg@ZUNYRa@P_@Pg@Vg@`@q@ZgAZaAl@eAr@iAl@mAp@oAv@wAj@yAb@qBPiBFcBEeBUcB]_Bk@yAs@kA{@kA{@mAs@kAw@iAs@iA}@sAw@gAw@mA}@mA_AiA{@oA{@gAy@iAw@kAs@iAw@eAu@aAw@mA}@mA{@oAw@_Bs@}Ai@sAe@yAe@yASiAImACmA?kAHeAR}@Pm@P{@J}@Ns@Rg@FURa@Lw@B]BWLUFk@Ni@Lm@Py@Jw@Tq@Na@Ne@Tm@R}@XaA`@eAf@oAb@mAp@eAb@eAd@mA^kAb@oAj@mAl@sAh@{Al@yAr@yAt@sAd@gAf@sAn@{At@eAn@mAv@kA~@qAhAeApAwAbBiAxAsAzAwApAsAxA{A|A}A|AoBfA{Bt@eC^_CHaCOmCQgC]iCo@mCw@sCgAgC}@cC{@mC_AkC_AoC_@sCGsCFoC\\oCj@kCz@iCrAcClAsBhAaCrA_CpAgCnA_CnAwB|AoBrB_C`BwBpAsBhCwBrBsBhBwBhBwBlBoBhBsBlBkBpBkBpBsB|AwBjB{BnAyBfBoBxAwB`B{BjA{B^eCIaCY}Be@cCeAqB_AsBcAwBaAmB{@sBcAsBeAmB}@mBcAgBq@oB}@iBi@}Am@kA_@m@{@UiAD{@CgCE{BgDo`Cg_CooA_Bf@yATy@Vk@Xg@n@]v@Wz@EtANzAl@`Av@\\z@Mx@i@f@aAh@qAn@uAl@wAd@_B^sAf@aBf@cBVeBJgB`@kB`@yAf@yAh@oAh@aB\\oAVmAFyAKgAo@}@aAw@s@q@w@i@eAa@gAAkA^w@bAi@v@c@bA@r@Uv@k@Ne@UUQc@k@m@UWFUh@Uj@}@lCcA|A_@cSlAmAhDkHfAoIhD_JvDLpEv@lJ`GtAw@zDcMn@eCP}AjA}Fj@uB\\qB|@yGfAmHl@_Cb@sDj@eCRcFtPcZp@aAhHeJr@{A_hr@iusV}ig@uu_PwAwl@gs@}zZmqAohl@wFohCuFmhCuFihCmA_m@wKidFeDozAiI}uDoFiiCoA_m@s~D}{qBwE_iCsEwkCyEeiCwEmiCqCc{AaHmxD_F_jCwE_jCyEmiCcJgfFiAim@ojDmswBsB{yAo~ByvbBeDweCu@yk@iDqeCcyJipaKwD}dCcA}k@mEefCeiNauayAjhCwyom@mFmfJcCkrEy@msAkwAm}nDp}BucnVfyF{ofvAhrT_dtr@vB{jB|BkjBfCsjBzBqjBj@wb@bCajBpE_rDfCqiBvA}eAlDylC~BgiBdCciBl@ib@vCwfBbBikBzDakCjDelCjCuhB`C{hBxAoeAtD{kC`CoiBhCiiBpC_iBfCgiBlCuiBfCoiBl@kb@~EuoDdCwhBnCoiBrCwhBp@cb@~EgpDhCgiBt@sa@nCwhBjGmnDtCqhBrCyhBxCahBlCehBpCyhBlCkhBn@eb@vFunDt@cb@|FkoDnCkiB~CahBrC_iBvC}hB~C{hBt@cb@bG}oDr@eb@rEqlCnE{lCfBueAlEcmC~CkiBzCsiBzCajBbD{iBdDyiBpCikB`DijBp@cc@|GmqDbD}jBhBsfAnBagArG_sDdDujBhDsjBp@ub@lDwjB|GesDv@kc@~GauDz@ec@|GgtDdDmkBv@kc@~G}tDnDmkB`Asc@zGeuDx@sc@lDslBhFqqCrBwgAnDclBfHytDz@ic@lFupCpF{pCvD{lBtDolBvBahAdFkoC`EwlBpDylBtDklBvDilBz@kd@zHavDzBugA`G_qC|@oc@vFopC|FupC~@kc@xD}kBfIkuDxB{gAxFqpC|D_lBzDolB`Asc@~HcuD~DalB~@mc@bEukB|HytD|@cc@bI{tD~@qc@~~Aa}r@rEimBjEglBhAkd@pEqnBrIcxDnEgmB~DgmBrE}mBlCciA`H_rCvEknB|EonBnEonB|EwmB`F{mBxEsmBtEimBzEcnB~EsmBjAcd@vJ}wDjAad@hJyxD~EmnB`FgnBhA_d@xE_nBnJowDfAud@xJ}wDxEimBzEomBbFsmBhA}c@rJcwD`FkmBnF}lBjAyc@|JexDdF}lBdF}lBdFamBdFamBbF}lBhF{lBdF}lBjAyc@~JivDbFamBhFemBzH}qCrF{lBlAwc@~cAcs^rFanBnAad@hKgxDpFonBtFmnBrFsnBrAgd@`L}xDfHaaCvyuGyxip@qCv]gDfBq@ZWGDr@Hf@r@pCl@f@E|@C~AJvAZp@^dAVz@J`B`@jBLnAYdCMbBc@lB]`Ba@fBm@pAy@pBw@pB{@tB_AxB_A~BcAtB}@~BaA|B{@`C}@zBeAbC}@hC{@|BmAzB{@|B}@bCeA`CmApBmA~A}AjAkBr@cBd@yBf@cBi@qBq@_B{A}AuA{AmAyAqBqAkBsAwBgA_CeAgCeAoCy@gCcAmCw@{B_AiBoAuBoAeB}AsByAcBaBcB}AuAaBwAcBuAcBwAyAkA{AuAuDaDaBmA}AkA_BkAgBmA_BeA_BwA_BmAwAqAaBmAaBkAcBkAcBkA}AmA{AkAsAoA}AiA}AcA_BkAcBkAgBkA{AoA}AoAeBcAeBgAeBmA}AyAaBmAaBqAeBoAwAsAcBkA_BkAiBcAyAkA}AoA{AmA{AeAyAqAwAuAqAwAoA}AkAeBqAiBcAeBeAmBeAgBcAqBo@yBw@yBi@eBq@yBo@oCm@gCm@{Bg@gCo@qCs@cCi@eCk@aCk@cCk@oBo@oCy@kCi@yBs@aCy@sB}@mBcAgBmAkBkAeBgAiBoAiBoAeBqAqBuAiBoAiBmAsBiAcBkAaBmAeBuAoB_FiHoAcBgAkBeA_BiAgBeA{AmAmBcAoBoAeBoAeBiFqHoAiBsAoBuAqB{@iB{AyAoAyAiAeBiAaBeAeBmAyBeO}Umn@g}@uBwCmOuSuFaGa@s@i@s@c@i@mCiBuEgMBYUa@qPwUcAyAq@s@mAo@_DcEuAyCsB{BkC}DQaADaAKc@E{@Ms@[g@i@[g@Sk@Sa@Y[_@Im@e@E]]]e@a@c@qBwCuDmFe@k@}EoIe@EUYg@w@q@e@gDcFgFkFa@mAcC}HuEuE}DiEcAmBiB_Es@m@}@{@e@s@QYWWU[^{Hh@o@fDmKg@}BB_BIg@k@w@{AaCm@k@c@_@UM[PLZTFRB`@Nd@Pj@X^ZPRTLJTTN\\Cf@Of@Bd@Sb@]RMRKPCNOPO^Yd@UJUd@S\\Wd@UPEf@@LUh@Wd@QXc@Za@f@QVc@f@QPi@\\_@`@O^a@Xg@b@Mf@U^YNO^_@PQ@WOOGy@c@]KUk@p@j@GB^KbAUF[d@[p@Uj@OLMNSTOTc@\\_@Za@b@_@^UNc@PQNQl@St@Wn@Tb@SLg@s@J_@`@Lf@c@b@yATa@PSh@AEr@zBWuCrBxA{B}@|AZ{BSVMAUJg@Re@N]d@c@VlAp@W^c@|@x@?FZL\\LPJTPb@Jn@\\f@PBH\\Nn@JVPl@Nh@FXLd@`@TPJd@LDn@Vh@Jl@\\\\LZ^XHTJTLJPHZ^Pn@\\^\\\\Z^Gn@b@TLf@FT@X?VJPHRBp@Bp@Nf@DXBVPh@Pn@DVDTOLAVRDLNRFDVVb@Tl@d@FNPFVHTNLd@H`@VRf@~@rBMb@Vf@b@Jd@FPDTF\\^Fp@Cn@Fn@\\U^XZ`@`@\\PD`@\\Dn@LNNPLNPJP@b@ERCb@NPFTj@b@Kb@FXXTd@REb@Dd@RV`@^RPRQl@Hn@IXMPGVHRLNAZFVGr@Ch@KdAU^Tf@^d@?t@Bn@JVEl@JTFTHRJRBVJRFTJRJPJRJRCXDVBVFTFRHTHVHTBVFTMPSFPMPQRMPI^]`@WNQP?NNRBNJ?ZJXJVRIJS?[@YKWOILTPN@c@OQOMOKQQHVMPKPOVSCSBc@HIV?\\SLUJUJMOQJSJSFk@LQPMPOJOFULOLMNQJWLQHSHUJSPOHQLMPUBQJMVQBQAU@QASDQEQKSGEWDU@YCWG]@]C}@CYJi@?YBWAu@Gi@G[IYI[AWJUJU@WD[B[AY?Y@YLKROPKNMXi@LSPGU\\RSMNSHOHQFSASKQKS?Q?QCSAS?QIRo@[EQMOOQCMSOMOIQFQHMQGUGWGSMOIU@s@QAa@[Bk@@WGUKSFUDUAYGWGUMSGUAWAWEYKSIUAWKUKQIUKUEUGWIUQe@Ao@A[OMQBOKKWOg@Wg@Ui@We@Yc@[c@QGOIISOMQIKSMQ_@YS]SEQGGUGWIUMQUe@?YIWEUMOKSOQSAQ?IW?[?W@WKS@Y@Y@W@WCYAo@?q@Go@Do@Qk@DWCWAYDYDYCWSi@Gq@Fo@Bu@Pk@Me@_@_@MO[]Ue@c@UEYKSISQMQOSIOIQk@AYBYQm@CWQE`AOGUgCcCW?EW?YQKUE");

        // A max of size minus one makes every progress value a valid list index, for example 200
        // points gives progress 0 to 199.
        trackSeekBar.setMax(points.size()-1);
        trackSeekBar.setProgress(0);
        trackSeekBar.incrementProgressBy(1);

        // The activity is passed both as the PathListener and with the map and points, so point
        // trimming reported by the presenter comes back to onPointsTrimmed.
        presenter = new JourneyPolyline(this, map, points);
        // Attached last, so the setMax and setProgress calls above do not reach onProgressChanged.
        trackSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so changes made in code move the presenter just as a user drag
        // does.
        presenter.moveTo(progress);
    }

    /**
     * Only progress changes matter here, so the touch start and stop callbacks are left empty.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
