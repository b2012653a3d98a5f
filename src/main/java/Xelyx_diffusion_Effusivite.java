/*
 * Simulates one-dimensional heat flow through a four-layer wall with an explicit finite-difference
 * scheme, and plots the temperature profile and hourly samples. While secondes is 0, draw() reads
 * the sliders every frame, turns layer thicknesses into node counts and per-layer factors
 * h²/(k·diffusivity), and rebuilds the starting profile with initialise(). Once the button sets
 * secondes to 1, each frame advances time by k, imposes a daily sine at node 0, computes the next
 * profile into TableTempProvisoire and copies it back. Energy relative to TableTempDepart is
 * summed per layer each step, and passing the kWh slider target in the first two hours jumps time
 * to 7200 s.
 */
import processing.core.PApplet;
import processing.core.PFont;

public class Xelyx_diffusion_Effusivite extends PApplet {

//----------------------------
float h=0.005f;		// discrétisation spatiale en mètres
float k=5.0f;		// discrétisation temporelle en secondes

/**
 * With h = 0.005 m this gives 5 mm per step, and pasEnPixel is 5 × 2 = 10 pixels per node.
 */
int pasEnMm=PApplet.parseInt(1000*h);
int mmEnPixel=2;	// résolution (pixel par mm)
int pasEnPixel=pasEnMm*mmEnPixel;
int marge=30;
int lB40_pas;
int lmat_pas;
int lmor_pas;
int lgra_pas;

int lB40_mm;
int lmat_mm;
int lmor_mm;
int lgra_mm;

int largeMur_mm;
int largeur_mm;
int largeur_pas;
int largeMur_pas;
int largeMur_pix;

//----------------------------

boolean locked = false;

/**
 * Sized for at most 200 nodes; the largest slider settings give (180+35+50+200+30)/5 = 99 nodes,
 * so this holds.
 */
float TableTemperatures[]=new float[200];
float TableTempProvisoire[]=new float[200];
float TableTempDepart[]=new float[200];
/**
 * Indexed by whole hours since start, one sample per hour.
 */
float tempExterne[]=new float[5000];
float tempFeu[]=new float[5000];

String etat;


// paramètres physiques : h*h/k divisé par la diffusivité thermique (m2/s)

float Hgranit=h*h/k/1.6e-6f;
/**
 * Each factor must stay at least 2, or the centre weight 1−2/H in recalculer turns negative; with
 * k = 5, Hbrique = 2.5e-5/5/8e-7 = 6.25.
 */
float Hbrique=h*h/k/8e-7f;
float Hbriquo=h*h/k/7e-7f;
float Hmortier=h*h/k/7e-7f;
float Hmat=h*h/k/3.6e-7f;
float Hair=h*h/k/1.5e-7f;
float secondes=0f;
float incremental;
float kWh;
float kWhTir;
float tempSur;
float valCoefEchange;
int minutes;
float heuref;
int heure=0;
int mn;
int e1;
float tf;
int couleur=20;

PFont font16;
PFont font12;
PFont font8;
Tirette kWhTirette;
Tirette tempSurface;
Tirette CoefEchange;
Tirette capacitHabillage;
Tirette conductiHabillage;
Tirette capacitGranit;
Tirette conductiGranit;
Tirette epaisMat;
Tirette epaisB40;
Tirette epaisMor;
Tirette epaisGra;
RectButton boutonGo;


//----------------------------------
public void settings(){
size(900,680);
}

public void setup(){  
font16 = loadFont("Arial16.vlw");
font12 = loadFont("Arial12.vlw");
font8 = loadFont("Arial8.vlw");
    
    // Arguments are x, y, track length in pixels, min, max, label, initial value and rounding
    // step.
    kWhTirette=new Tirette(700,480,160,40,105 ,"kW.h = ",85,1,font12);			
    tempSurface=new Tirette(700,510,160,0,30 ,"t\ufffd surface = ",17,1,font12);			
    CoefEchange=new Tirette(700,540,160,4,50 ,"coef d'\ufffdchange = ",20,1,font12);			

    epaisB40=new Tirette(30,480,120,110,180 ,"B40N",115,5,font12);			
    epaisMat=new Tirette(190,480,120,4,35 ," Mat",5,5,font12);			
    epaisMor=new Tirette(350,480,120,10,50 ,"mortier",25,5,font12);			
    epaisGra=new Tirette(510,480,120,90,200 ,"Granit",110,10,font12);			

    capacitHabillage=new Tirette(350,510,120,1000,2300 ,"capacit\ufffd kJ/m3/K",1650,1,font12);			
    conductiHabillage=new Tirette(350,540,120,0.3f,3 ,"conductiv\ufffd W/m/K",1.15f,0.01f,font12);			


    capacitGranit=new Tirette(510,510,120,1000,2300 ,"capacit\ufffd kJ/m3/K",1820,1,font12);			
    conductiGranit=new Tirette(510,540,120,1.1f,3.2f ,"conductiv\ufffd W/m/K",3.0f,0.01f,font12);			

  
  boutonGo=new RectButton(700,560,160,100,190,125);
   
//------------------------------


initialise();	

  }

public void draw() {

background(255-couleur,220+couleur,220+couleur);

// secondes stays 0 until start, and the profile is rebuilt from the sliders every frame. Go sets
// it to 1, so afterwards it is 1+k·n and never 0 again.
if (secondes==0)	// mode paramétrage
{
//	MENU

	fill(205,215,255);
	rect (10,550,860,120);

    // rafraichir les boutons
    boutonGo.display();

    CoefEchange.actualiser();
    kWhTirette.actualiser(); 
    kWhTir=kWhTirette.getValeur();
    tempSurface.actualiser();
    tempSur=tempSurface.getValeur();

    epaisMat.actualiser();
    lmat_mm=PApplet.parseInt(epaisMat.getValeur());
    // Thickness divided by 5 mm and truncated, e.g. 115 mm of B40N gives 23 steps; precisions of 5
    // and 10 keep every thickness a multiple of 5 mm, so the four step counts add up to
    // largeMur_pas.
    lmat_pas=PApplet.parseInt(epaisMat.getValeur()/pasEnMm);
    epaisB40.actualiser();
    lB40_mm=PApplet.parseInt(epaisB40.getValeur());
    lB40_pas=PApplet.parseInt(epaisB40.getValeur()/pasEnMm);
    epaisMor.actualiser();
    lmor_mm=PApplet.parseInt(epaisMor.getValeur());
    lmor_pas=PApplet.parseInt(epaisMor.getValeur()/pasEnMm);
    epaisGra.actualiser();
    lgra_mm=PApplet.parseInt(epaisGra.getValeur());
    lgra_pas=PApplet.parseInt(epaisGra.getValeur()/pasEnMm);

    largeMur_mm=lmat_mm+lB40_mm+lmor_mm+lgra_mm;
    largeur_mm=largeMur_mm+30;
    // The extra 30 mm gives exactly six more nodes than largeMur_pas, matching the six nodes
    // initialise() fills from largeMur_pas on.
    largeur_pas=PApplet.parseInt(largeur_mm/pasEnMm);
    largeMur_pas=PApplet.parseInt(largeMur_mm/pasEnMm);
    largeMur_pix=PApplet.parseInt(largeMur_mm*mmEnPixel);
	valCoefEchange=CoefEchange.getValeur();
	Hair=h*h/k/valCoefEchange;
 
    capacitHabillage.actualiser();
    conductiHabillage.actualiser();
    capacitGranit.actualiser();
    conductiGranit.actualiser();

	// Diffusivity = conductivity / (capacity in kJ/m3/K × 1000). With the defaults, 1.15/1 650 000
	// ≈ 7.0e-7 gives Hmortier ≈ 7.2, and 3.0/1 820 000 gives Hgranit ≈ 3.0.
	// The step k stays 5 s unless a more diffusive mortier or granit needs fewer whole seconds to keep H ≥ 2.
	k=min(5,floor(h*h/2/max(conductiHabillage.getValeur()/(capacitHabillage.getValeur()*1000),conductiGranit.getValeur()/(capacitGranit.getValeur()*1000))));
	// Recomputed here because k may have changed just above; all four factors must use the same k.
	Hbrique=h*h/k/8e-7f;
	Hmat=h*h/k/3.6e-7f;
	Hmortier=h*h/k/(conductiHabillage.getValeur()/(capacitHabillage.getValeur()*1000));
	Hgranit=h*h/k/(conductiGranit.getValeur()/(capacitGranit.getValeur()*1000));

	conductiHabillage.getValeur();
	capacitHabillage.getValeur();


	// Seeds the hourly curve at hour 0 with the chosen surface temperature.
	tempExterne[0]=tempSur;
	// Rebuilt every frame so the starting profile always follows the current slider values.
	initialise();

    actualiserBouton(mouseX,mouseY);
	
}
else 
{
// Time advances before flambee() so node 0 uses the new time, and flambee() runs before
// recalculertout() because recalculer never writes node 0; the copy-back carries tf over.
modifierTemps();	// avance le temps de k secondes
afficherDonnees();	// s'occupe des affichages séparés et graduations
flambee();
recalculertout();	// fait chaque pas de calcul
}

dessiner();		// le graphe
montrertempExterne();

delay(50);

}

public void afficherDonnees(){
montrerTempFeu();

}

public void actualiserBouton(int x,int y)
 {
  
    boutonGo.update(); 
if(boutonGo.pressed())
    {
    secondes=1;
    }
    
	    
}
public void modifierTemps(){
// k is at most 5 s per frame, so heure normally grows by one at a time.
secondes+=k;
minutes=PApplet.parseInt(secondes/60);
heuref=secondes/3600;

if (PApplet.parseInt(heuref)>heure)
	{heure=PApplet.parseInt(heuref);
	// When a new hour starts, stores the last wall node and node 0 at that hour's index; e.g.
	// secondes = 3601 after 720 steps gives heure 1.
	tempExterne[heure]=TableTemperatures[largeMur_pas];	
	tempFeu[heure]=TableTemperatures[0];	
	}
mn=minutes-60*heure;
}
 
public void initialise(){
for (int i=0;i<=largeMur_pas;i++) {TableTemperatures[i]=17;TableTempDepart[i]=TableTemperatures[i];}
for (int i=0;i<6;i++) 
	  {
      // Ramps from tempSur at the last wall node to 20 five nodes later; with tempSur = 17: 17,
      // 17.6, 18.2, 18.8, 19.4, 20.
      TableTemperatures[i+largeMur_pas]=tempSur-(tempSur-20)*1.0f/5.0f*i;
	  TableTempDepart[i+largeMur_pas]=TableTemperatures[i+largeMur_pas];

	  }

// conditions initiales

tempFeu[0]=TableTemperatures[0];

 }


public void dessiner(){

fill(255);
// cadre du graphe
rect(marge,0,largeMur_pix,450);


textFont(font16);	// lettres des graduations
   
axes();

// tempI et tempE

stroke(255,0,0);
// y = 350 − 10·T, so 0° sits at y 350 with 10 pixels per degree, and each node is pasEnPixel
// apart.
for(int i=0;i<largeMur_pas;i++) {line(marge+i*pasEnPixel,350-10*TableTemperatures[i],marge+(1+i)*pasEnPixel,350-10*TableTemperatures[i+1]);}

textFont(font12);
fill(0);
text("D\ufffdphasage thermique dans un mur",39,30);
fill(255);
text("D\ufffdphasage thermique dans un mur",40,31);
textFont(font12);
fill(150,102,43);
text("http://www.thermo-demo.example   le coeur l\ufffdger",40,45);

text("t\ufffdde surface ext\ufffdrieure    = "+TableTemperatures[0],marge+4,340-10*TableTemperatures[0]);

text("t\ufffdde surface int\ufffdrieure = "+TableTemperatures[largeMur_pas],largeMur_pix-70,370-10*TableTemperatures[largeMur_pas]);



// titres
textFont(font16);
// Below two hours the run is in its storing phase; the jump to 7200 s in calculerkWhdans switches
// this label.
if (heure<2) text("accumumulation : "+kWh+" kWh ", marge+30, 430);
else text("diffusion : "+kWh+" kWh ", marge+70, 430);

fill(0,102,200);
text(heure+" heure(s) "+mn+" minute(s) ",marge+350,430);

}

//-------

public void recalculer(float facteur,int x1,int x2)
{
// Explicit scheme T'ᵢ = Tᵢ₋₁/H + Tᵢ(1−2/H) + Tᵢ₊₁/H; reading only TableTemperatures keeps every
// node on old values. With H = 6.25 the weights are 0.16, 0.68, 0.16. x1 must be at least 1 and
// x2+1 inside the array.
for (int i=x1;i<=x2;i++)
	{
	TableTempProvisoire[i]=(TableTemperatures[i+1]/facteur + TableTemperatures[i]*(1-2/facteur) + TableTemperatures[i-1]/facteur);
	}


}


//---
public void flambee()
{
// 6.28 approximates 2π, so the period is 86 400 s; tf swings between −3 and 37, peaking near 6 h.
tf=(17+20*sin(secondes/86400*6.28f));
TableTemperatures[0]=tf; TableTempProvisoire[0]=tf;
}

//---
public void recalculertout()
{
// Each layer is updated with its own factor, then its last node is recomputed as an interface
// whose neighbours are weighted by the factor of their own side. With 23 brick steps and one mat
// step, interfaces fall at nodes 23 and 24.
e1=lB40_pas;					// brique, puis interface brique / mat
recalculer(Hbrique,1,e1-1);
  TableTempProvisoire[e1]=(TableTemperatures[e1+1]/Hmat+ TableTemperatures[e1]*(1-1/Hbrique-1/Hmat)+ TableTemperatures[e1-1]/Hbrique);

e1=e1+1;							// mat, puis interface mat / mortier
recalculer(Hmat,e1,e1+lmat_pas-1);
  e1=e1-1+lmat_pas;
  TableTempProvisoire[e1]=(TableTemperatures[e1+1]/Hmortier+ TableTemperatures[e1]*(1-1/Hmortier-1/Hmat)+ TableTemperatures[e1-1]/Hmat);

e1=e1+1;							// mortier, puis interface mortier / granit
recalculer(Hmortier,e1,e1+lmor_pas-1);
  e1=e1-1+lmor_pas; 
 TableTempProvisoire[e1]=(TableTemperatures[e1+1]/Hgranit+ TableTemperatures[e1]*(1-1/Hmortier-1/Hgranit)+ TableTemperatures[e1-1]/Hmortier);

e1=e1+1;							// granit, puis surface intérieure
recalculer(Hgranit,e1,e1+lgra_pas-1);
e1=e1-1+lgra_pas; 
// The inner surface node balances conduction from the previous node against exchange with 20° air:
// with coefficient 20, λ = 3, T = 23 and a previous node at 24, it gives 24 − 0.0333·3 ≈ 23.9.
TableTempProvisoire[e1]=(TableTemperatures[e1-1]-valCoefEchange*h*(TableTemperatures[e1]-20)/conductiGranit.getValeur());


incremental=0;
//recopie
for (int i=0;i<largeur_pas;i++) {TableTemperatures[i]=TableTempProvisoire[i];}

// In the first two hours energy is counted as heat gained, afterwards as heat released since the
// reference profile.
if (secondes<2*3600) 
{
 calculerkWhdans();
}
else
{calculerkWhhors();
}

}

public void calculerkWhhors()
{
    incremental=0;
	for (int i=0;i<lB40_pas;i++) {incremental+=(TableTempDepart[i]-TableTemperatures[i]);}
// Each node adds ΔT × h metres × a capacity in kWh/m³/K × the fixed factor 8; the capacity sliders
// are in kJ, so they are divided by 3600.
kWh=incremental*(0.569f)*h*(8);	
  incremental=0;
	for (int i=lB40_pas;i<lB40_pas+lmat_pas+lmor_pas;i++) {incremental+=(TableTempDepart[i]-TableTemperatures[i]);}
kWh+=incremental*capacitHabillage.getValeur()/3600*8*h;
  incremental=0;
	for (int i=lB40_pas+lmat_pas+lmor_pas;i<largeMur_pas;i++) {incremental+=(TableTempDepart[i]-TableTemperatures[i]);}
kWh+=incremental*capacitGranit.getValeur()/3600*8*h;
// Truncates to one decimal toward zero, e.g. 12.37 becomes 12.3 and −1.27 becomes −1.2.
kWh=PApplet.parseInt(kWh*10)/10.0f;
	}

public void calculerkWhdans()
{
    incremental=0;

	for (int i=0;i<lB40_pas;i++) {incremental+=(TableTemperatures[i]-TableTempDepart[i]);}
	// toutes les cp à 0.569
	kWh=incremental*(0.569f)*h*(8);
    
  incremental=0;
	for (int i=lB40_pas;i<lB40_pas+lmat_pas+lmor_pas;i++) {incremental+=(TableTemperatures[i]-TableTempDepart[i]);}
kWh+=incremental*capacitHabillage.getValeur()/3600*8*h;
  incremental=0;
	for (int i=lB40_pas+lmat_pas+lmor_pas;i<largeMur_pas;i++) {incremental+=(TableTemperatures[i]-TableTempDepart[i]);}

kWh+=incremental*capacitGranit.getValeur()/3600*8*h;
kWh=PApplet.parseInt(kWh*10)/10.0f;
	// When stored energy passes the target, time is set to 7200 s so the next step measures
	// release, and the current profile becomes the new reference.
	if (kWh>kWhTir) 
  
 {secondes=7200;tempExterne[2]=TableTemperatures[largeMur_pas];
  for (int i=0;i<largeur_pas;i++) {TableTempDepart[i]=TableTemperatures[i];}
  
  // remettre kWh=0 !!! et conditions de température dès ce seuil??? par ex
 }
}

public void axes(){

//couleur des axes et gradu

line(marge,0,marge,450);		// axe vertical

line(marge+largeMur_pix,0,marge+largeMur_pix,450);		// graduation xmax

textFont(font12);
fill(50);
stroke(150);
// Grid every 5° from −10 to 45 at the same 10-pixels-per-degree scale as the profile.
for (int i=-10;i<50;i+=5)	// quadrillage
 	{
	line(marge,350-10*i,marge+marge+largeMur_pix-20,350-10*i);
    text(" "+i,marge+largeMur_pix,350-10*i+4);
    text(" "+i,marge-10,350-10*i+4);
	}

// épaisseur des différentes matières 
line(marge+lB40_mm*mmEnPixel,0,marge+lB40_mm*mmEnPixel,450);		// début blocs
line(marge+(lB40_mm+lmat_mm)*mmEnPixel,0,marge+(lB40_mm+lmat_mm)*mmEnPixel,450); // fin blocs
line(marge+(lB40_mm+lmat_mm+lmor_mm)*mmEnPixel,0,marge+(lB40_mm+lmat_mm+lmor_mm)*mmEnPixel,450); // fin blocs


}


public void montrertempExterne(){
////vert
stroke(100,255,0);
// Lower chart: 24 pixels per hour, 3 pixels per degree, 0° at y 640.
for (int i=0;i<heure-1;i++) {line(marge+24*i,640-tempExterne[i]*3,marge+24*(i+1),640-tempExterne[i+1]*3);}

}

public void montrerTempFeu(){
textFont(font8);
fill(50);
stroke(255);
int i;
for (i=-10;i<=50;i+=5)	// quadrillage
 	{
	line(marge,640-i*3,marge+850,640-i*3);
    text(" "+i,marge+850,644-i*3);
    text(" "+i,marge-16,644-i*3);
	}
stroke(0,0,255);
for (int j=0;j<heure-1;j++) {line(marge+24*j,640-tempFeu[j]*3,marge+24*(j+1),640-tempFeu[j+1]*3);}



}

// bouton de démarrage
class Button
{
  int x,y;
  int xsize, ysize;
  int basecolor, highlightcolor;
  int currentcolor;
  boolean over=false,pressed=false;
  int decale=0 ;

   /**
    * For RectButton, over() also stores the hover result in the field over that pressed() reads.
    */
   public void update() {
    if(over())		currentcolor=highlightcolor;
	else currentcolor=basecolor;
 }
 
 public boolean pressed()
    {
    // True only when the cursor is on the rectangle with the button held, since only then does
    // over become true.
    if (over) {locked = true;
	return true;}
	else {locked = false;
	return false;}
    
     
  }
 
 public boolean over(){return(true);}
 
  // vrai seulement si la souris est sur le rectangle et appuyée
  public boolean overRect(int x, int y, int width, int height) 
  {  
  if (mouseX >= x && mouseX <= x+width && mouseY >= y && mouseY <= y+height) 
  {     if (mousePressed) {decale=0; return true;}
        else {decale=1; return false;}  }
  else 
  	{decale=0;return false;}}


   public boolean overCircle(int x, int y, int diameter) 
  {  float disX = x - mouseX;
	float disY = y - mouseY;
	if(sqrt(sq(disX) + sq(disY)) < diameter/2 ) {return true;}
	else {return false;}
  }

}

class RectButton extends Button
{
  RectButton(int ix, int iy, int isizex, int isizey, int icolour, int ihighlight) 
  {
    x=ix;
    y=iy;
    xsize=isizex;
    ysize=isizey;
    basecolor=icolour;
    highlightcolor=ihighlight;
    currentcolor=basecolor;
  } 
  
 public boolean over() 
  {
  if( overRect(x, y, xsize, ysize)  ) 
    {
    over=true;
    return true;
    } 
  else 
    {
    over=false;
    return false;
    }
  }

  public void display() 
  {     
	stroke(50,50,255);
	fill(currentcolor);
    rect(x, y, xsize, ysize);
	fill(155,150,255);
	rect(x+4+decale, y+4+decale, xsize-8, ysize-8);

	fill(255,0,0);
    textFont(font16);
	text("start",x+xsize/2-16,y+ysize/2+3);
	
	fill(255);
	text("start",x+xsize/2-17,y+ysize/2+4);

  					  
  }
}


public class Tirette

{
float xpos;
float xbut;
float longueur;
int x;	//x barre
int y;
int couleur1,couleur2;
float valmin,valmax,coef;
float valeur;
float precision;
String titre;
boolean over,drag;
PFont fonte;

// initialisation
public Tirette (int x1,int y1,float longueur1,float valmin1, float valmax1,String titre1,float valeur1,float precision1,PFont fonte1) { 
    x=x1;
	y=y1;
    over=false;
    drag=false;
    longueur=longueur1;
	valmin=valmin1;
	valmax=valmax1;
	// Value units per pixel: the kWh slider gives (105−40)/160 = 0.40625, so 85 places the knob at
	// 700 + 45/0.40625 ≈ 810.8.
	coef=(valmax-valmin)/longueur;
	xpos=x+(valeur1-valmin)/coef;
	println(""+coef+" //////    "+xpos); 
	xbut=x+(valeur1-valmin)/coef;
	titre=titre1;	
	valeur=valeur1;
	precision=precision1;
	fonte=fonte1;
  
  }

public void actualiser() {
	if(!mousePressed && drag) {drag = false;}
	// The knob can be grabbed within 10 pixels of it; drag then lasts until the mouse is released,
	// even if the cursor leaves.
	over = mouseX > xpos-10f && mouseX < xpos+10f &&
	mouseY > y-10 && mouseY < y+10;

	if(!drag) {drag = over && mousePressed;}
	
	if (drag) {xbut = constrain(mouseX, x, x+longueur);	} 
	
	// Eases the knob toward the target, covering 1/1.2 ≈ 83 % of the gap each frame.
	xpos+=(xbut-xpos)/1.2f;

calculer();

dessinerbarre();

 }

public void calculer(){
valeur = valmin+(xpos-x)*coef;
// Rounds to the slider step; at 810.8, 40 + 110.8 × 0.40625 ≈ 85.0 rounds to 85.
valeur=round(valeur/precision)*precision;
}

public float getValeur(){
return (valeur);
}

public void setValeur(float valeur1){
// Moves only the knob; valeur changes on the next calculer() call.
xpos=x+(valeur1-valmin)/coef;
xbut=xpos;
}


public void dessinerbarre()
 {
stroke(couleur1);
fill(160,140,230);
rect(x,y-3,xpos-x,6);
fill(255);
rect(xpos,y-1,x+longueur-xpos,2);
fill(couleur1);
textFont(fonte);
text(titre+" = "+valeur,x,y-7);

 }

public void setposition(float valeur)
{xpos=(int)(x+(valeur-valmin)/coef);
xbut=xpos;
}

}

public static void main(String[] args) {
// Launches the sketch by its class name with a light grey window background.
PApplet.main(new String[]{"--bgcolor=#f0f0f0", "Xelyx_diffusion_Effusivite"});
}

}
