#!/usr/bin/env python3
"""Writes the data the app ships: the raw files its database is filled from and its HTML assets.

Usage (from anywhere): python3 tools/make_data.py

Writes, under src/main/res/raw/ (formats as the db/tables/*Table classes read them):
- db_data_calendar_day: `id,yyyy-MM-dd,moonPhase,sunrise,sunset`, one line per day, id 1 = 2014-01-01
  up to 2030-12-31.
  * Moon phase from the mean synodic month (29.530589 days) counted from the new moon of
    2000-01-06 18:14 UTC: `new`, `fq`, `full`, `lq` on the local day on which that phase instant
    falls; on other days the stretch the day lies in: `ntf` (new to first quarter), `ftf` (first
    quarter to full), `ftl` (full to last quarter), `ltn` (last quarter to new).
  * Sunrise and sunset (`HH:mm`) for Ljubljana (46.05 N, 14.51 E) from the standard sunrise equation
    (solar altitude -0.833 degrees), in local time: CET, CEST from the last Sunday of March to the
    last Sunday of October (changes at 01:00 UTC).
- db_data_activity_for_calendar_day: `id,dayId,activityType,timeFrom,timeUntil`, ids 1..N in file order.
  * The moon's mean longitude runs at the mean sidereal month (27.321662 days) from 218.3165 degrees at
    J2000.0 (2000-01-01 12:00 UTC), through twelve equal 30-degree signs counted from the J2000 equinox
    (0 degrees = start of Aries).
    The sign's element gives the type: fire (Aries, Leo, Sagittarius) `fruit`, earth (Taurus, Virgo,
    Capricorn) `tuber`, air (Gemini, Libra, Aquarius) `flower`, water (Cancer, Scorpio, Pisces) `leaf`.
    A day is one period 00:00-23:59; when the sign changes within the day it is split at the local
    time of the change (00:00-change, change-23:59).
  * `transplanting` (an extra period 00:00-23:59) on days when the moon descends at midday, i.e. its
    mean longitude lies from 90 up to 270 degrees.
- db_data_vo_activity (`dayId;content`, Slovenian) on the 6th, 16th and 26th of each month, and
  db_data_cheatsheet_activity (JSON `{"dayId": {"si": [..], "en": [..], "it": [..], "de": [..]}}`) on
  the 1st, 11th and 21st: seasonal advice from the month tables below, the same every year.
- db_data_vegetable: `id,name,contentFile,imageFile,thunType`, one row per entry of
  src/main/java/com/sysara/vegetableinfo/ListItems.java (read from that file), in id order.

Writes, under src/main/assets/: vegetable_info/content/en/<page>.html for each vegetable,
gardening_info/{general_info,sowing_info,pests_info}/en/<page>.html and welcome_screen_{EN,SI,IT,DE}.html.
"""
import datetime as dt
import json
import math
import os
import re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RAW = os.path.join(ROOT, "src", "main", "res", "raw")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
LIST_ITEMS = os.path.join(ROOT, "src", "main", "java", "com", "sysara", "vegetableinfo", "ListItems.java")

FIRST_DAY, LAST_DAY = dt.date(2014, 1, 1), dt.date(2030, 12, 31)
LAT, LON = 46.05, 14.51
J2000 = dt.datetime(2000, 1, 1, 12)
NEW_MOON, SYNODIC = dt.datetime(2000, 1, 6, 18, 14), 29.530589
MOON_LON_J2000, SIDEREAL = 218.3165, 27.321662
ELEMENT_TYPE = ["fruit", "tuber", "flower", "leaf"]  # sign index % 4: fire, earth, air, water


def days(t):
    return (t - J2000).total_seconds() / 86400.0


def last_sunday(year, month):
    d = dt.date(year, month + 1, 1) - dt.timedelta(days=1)
    return d - dt.timedelta(days=(d.weekday() + 1) % 7)


def utc_offset(t):
    """Hours to add to UTC instant t for Ljubljana wall time."""
    start = dt.datetime.combine(last_sunday(t.year, 3), dt.time(1))
    end = dt.datetime.combine(last_sunday(t.year, 10), dt.time(1))
    return 2 if start <= t < end else 1


def local_midnight(d):
    t = dt.datetime.combine(d, dt.time())
    return t - dt.timedelta(hours=utc_offset(t - dt.timedelta(hours=1)))


def hhmm(t):
    """Local wall time of UTC instant t, rounded to the minute, as (minutes, "HH:mm")."""
    w = t + dt.timedelta(hours=utc_offset(t), seconds=30)
    m = w.hour * 60 + w.minute
    return m, "%02d:%02d" % (w.hour, w.minute)


def sun_times(d):
    """Sunrise and sunset (UTC instants) on day d by the standard sunrise equation."""
    n = (d - J2000.date()).days
    j = n - LON / 360.0
    m = math.radians((357.5291 + 0.98560028 * j) % 360)
    c = 1.9148 * math.sin(m) + 0.02 * math.sin(2 * m) + 0.0003 * math.sin(3 * m)
    lam = math.radians((math.degrees(m) + c + 180 + 102.9372) % 360)
    transit = j + 0.0053 * math.sin(m) - 0.0069 * math.sin(2 * lam)
    dec = math.asin(math.sin(lam) * math.sin(math.radians(23.4397)))
    phi = math.radians(LAT)
    w0 = math.degrees(math.acos((math.sin(math.radians(-0.833)) - math.sin(phi) * math.sin(dec))
                                / (math.cos(phi) * math.cos(dec))))
    return [J2000 + dt.timedelta(days=transit + s * w0 / 360.0) for s in (-1, 1)]


def moon_phase(start, end):
    quarter = SYNODIC / 4
    k = math.ceil((start - NEW_MOON).total_seconds() / 86400.0 / quarter)
    if NEW_MOON + dt.timedelta(days=k * quarter) < end:
        return ["new", "fq", "full", "lq"][k % 4]
    mid = start + (end - start) / 2
    age = ((mid - NEW_MOON).total_seconds() / 86400.0 / SYNODIC) % 1
    return ["ntf", "ftf", "ftl", "ltn"][int(age * 4)]


def moon_longitude(t):
    return (MOON_LON_J2000 + 360.0 / SIDEREAL * days(t)) % 360


def periods(start, end):
    """(type, from, until) of one local day [start, end)."""
    first = int(moon_longitude(start) // 30)
    last = int(moon_longitude(end - dt.timedelta(seconds=1)) // 30)
    result = []
    if first == last:
        result.append((ELEMENT_TYPE[first % 4], "00:00", "23:59"))
    else:
        deg = ((first + 1) * 30 - moon_longitude(start)) % 360
        m, at = hhmm(start + dt.timedelta(days=deg * SIDEREAL / 360.0))
        if m <= 0:
            result.append((ELEMENT_TYPE[last % 4], "00:00", "23:59"))
        elif m >= 1439:
            result.append((ELEMENT_TYPE[first % 4], "00:00", "23:59"))
        else:
            result.append((ELEMENT_TYPE[first % 4], "00:00", at))
            result.append((ELEMENT_TYPE[last % 4], at, "23:59"))
    if 90 <= moon_longitude(start + (end - start) / 2) < 270:
        result.append(("transplanting", "00:00", "23:59"))
    return result


# Per month: three pieces of advice, each as (si, en, it, de); the cheatsheet uses them in this order.
CHEATSHEET = [
    [("Naročite semena in načrtujte letošnje grede.", "Order seeds and plan this year's beds.",
      "Ordina i semi e pianifica le aiuole.", "Saatgut bestellen und die Beete planen."),
     ("Očistite in nabrusite vrtno orodje.", "Clean and sharpen your garden tools.",
      "Pulisci e affila gli attrezzi.", "Gartengeräte reinigen und schärfen."),
     ("S grmovnic in živih mej otresite težak sneg.", "Shake heavy snow off shrubs and hedges.",
      "Scuoti la neve pesante da arbusti e siepi.", "Schweren Schnee von Sträuchern und Hecken schütteln.")],
    [("V toplem prostoru posejte papriko in jajčevce.", "Sow peppers and aubergines indoors in a warm place.",
      "Semina peperoni e melanzane al caldo, in casa.", "Paprika und Auberginen warm im Haus aussäen."),
     ("V dneh brez zmrzali obrežite sadno drevje.", "Prune fruit trees on frost-free days.",
      "Pota gli alberi da frutto nei giorni senza gelo.", "Obstbäume an frostfreien Tagen schneiden."),
     ("Na grede razporedite zrel kompost.", "Spread ripe compost on the beds.",
      "Distribuisci il compost maturo sulle aiuole.", "Reifen Kompost auf die Beete verteilen.")],
    [("Doma posejte paradižnik, zunaj grah in bob.", "Sow tomatoes indoors, peas and broad beans outside.",
      "Semina i pomodori in casa, piselli e fave all'aperto.", "Tomaten im Haus, Erbsen und Puffbohnen draußen säen."),
     ("Zrahljajte zemljo, ko je dovolj suha.", "Loosen the soil once it is dry enough to work.",
      "Smuovi il terreno quando è abbastanza asciutto.", "Den Boden lockern, sobald er abgetrocknet ist."),
     ("Posadite čebulček in zgodnji krompir.", "Plant onion sets and early potatoes.",
      "Pianta i bulbilli di cipolla e le patate precoci.", "Steckzwiebeln und Frühkartoffeln setzen.")],
    [("Posejte korenje, rdečo peso, solato in redkvico.", "Sow carrots, beetroot, lettuce and radishes.",
      "Semina carote, barbabietole, lattuga e ravanelli.", "Möhren, Rote Bete, Salat und Radieschen säen."),
     ("Sadike podnevi utrjujte na prostem.", "Harden off seedlings outdoors during the day.",
      "Abitua le piantine all'aperto durante il giorno.", "Jungpflanzen tagsüber im Freien abhärten."),
     ("Zgodnje setve v mrzlih nočeh pokrijte s kopreno.", "Cover early sowings with fleece on cold nights.",
      "Copri le semine precoci con il tessuto nelle notti fredde.", "Frühe Saaten in kalten Nächten mit Vlies abdecken.")],
    [("Po zadnji slani posadite paradižnik, papriko in kumare.",
      "Plant out tomatoes, peppers and cucumbers after the last frost.",
      "Dopo l'ultima gelata trapianta pomodori, peperoni e cetrioli.",
      "Nach dem letzten Frost Tomaten, Paprika und Gurken auspflanzen."),
     ("Posejte fižol, sladko koruzo in bučke.", "Sow beans, sweet corn and courgettes.",
      "Semina fagioli, mais dolce e zucchine.", "Bohnen, Zuckermais und Zucchini säen."),
     ("Grede zastrite, da zemlja ostane vlažna.", "Mulch the beds to keep the soil moist.",
      "Pacciama le aiuole per mantenere il terreno umido.", "Beete mulchen, damit der Boden feucht bleibt.")],
    [("Zalivajte zjutraj ali zvečer, ob koreninah.", "Water in the morning or evening, at the roots.",
      "Annaffia al mattino o la sera, alla base delle piante.", "Morgens oder abends an den Wurzeln gießen."),
     ("Privežite paradižnik in odstranjujte zalistnike.", "Tie up tomatoes and remove side shoots.",
      "Lega i pomodori e togli i germogli laterali.", "Tomaten anbinden und ausgeizen."),
     ("Plevel odstranjujte, dokler je majhen.", "Hoe weeds while they are small.",
      "Zappa le erbacce finché sono piccole.", "Unkraut hacken, solange es klein ist.")],
    [("Posejte endivijo, radič in jesensko solato.", "Sow endive, chicory and autumn lettuce.",
      "Semina indivia, radicchio e lattuga autunnale.", "Endivien, Zichorie und Herbstsalat säen."),
     ("Pogosto obirajte, da rastline še naprej rodijo.", "Harvest often so plants keep fruiting.",
      "Raccogli spesso, così le piante continuano a produrre.", "Oft ernten, dann tragen die Pflanzen weiter."),
     ("V sušnih dneh zalivajte temeljito.", "Water deeply during dry spells.",
      "Nei periodi secchi annaffia in profondità.", "Bei Trockenheit durchdringend gießen.")],
    [("Posejte špinačo, motovilec in zimsko redkev.", "Sow spinach, corn salad and winter radishes.",
      "Semina spinaci, valerianella e ramolacci.", "Spinat, Feldsalat und Winterrettich säen."),
     ("Naberite seme zdravih, zrelih rastlin.", "Collect seeds from healthy, ripe plants.",
      "Raccogli i semi da piante sane e mature.", "Saatgut von gesunden, reifen Pflanzen sammeln."),
     ("Zelene ostanke dajte na kompostni kup.", "Add green waste to the compost heap.",
      "Aggiungi gli scarti verdi al compost.", "Grünabfälle auf den Komposthaufen geben.")],
    [("Posadite česen in ozimno čebulo.", "Plant garlic and winter onions.",
      "Pianta aglio e cipolle invernali.", "Knoblauch und Winterzwiebeln stecken."),
     ("Poberite krompir in čebulo ter ju shranite na suhem.", "Lift potatoes and onions and store them dry.",
      "Raccogli patate e cipolle e conservale all'asciutto.", "Kartoffeln und Zwiebeln ernten und trocken lagern."),
     ("Na prazne grede posejte zeleno gnojenje.", "Sow green manure on empty beds.",
      "Semina il sovescio nelle aiuole vuote.", "Gründüngung auf leere Beete säen.")],
    [("Pred prvo slano poberite pozno zelenjavo.", "Harvest late vegetables before the first frost.",
      "Raccogli le verdure tardive prima delle gelate.", "Spätes Gemüse vor dem ersten Frost ernten."),
     ("Razdelite rabarbaro in trajna zelišča.", "Divide rhubarb and perennial herbs.",
      "Dividi il rabarbaro e le erbe perenni.", "Rhabarber und mehrjährige Kräuter teilen."),
     ("Naberite odpadlo listje za kompost in zastirko.", "Collect fallen leaves for compost and mulch.",
      "Raccogli le foglie cadute per compost e pacciamatura.", "Falllaub für Kompost und Mulch sammeln.")],
    [("Težko zemljo prekopljite in jo čez zimo pustite v grudah.",
      "Dig heavy soil and leave it rough over winter.",
      "Vanga il terreno pesante e lascialo in zolle per l'inverno.",
      "Schweren Boden umgraben und grobschollig überwintern lassen."),
     ("Občutljive rastline zaščitite z zastirko ali kopreno.", "Protect tender plants with mulch or fleece.",
      "Proteggi le piante delicate con pacciame o tessuto.", "Empfindliche Pflanzen mit Mulch oder Vlies schützen."),
     ("Izpraznite in očistite sode za deževnico in cevi.", "Empty and clean water butts and hoses.",
      "Svuota e pulisci bidoni dell'acqua e tubi.", "Regentonnen und Schläuche leeren und reinigen.")],
    [("Po potrebi pobirajte por, ohrovt in brstični ohrovt.", "Harvest leeks, kale and Brussels sprouts as needed.",
      "Raccogli porri, cavolo nero e cavolini secondo necessità.", "Lauch, Grünkohl und Rosenkohl nach Bedarf ernten."),
     ("Preglejte shranjeno sadje in zelenjavo.", "Check stored fruit and vegetables.",
      "Controlla frutta e verdura conservate.", "Eingelagertes Obst und Gemüse kontrollieren."),
     ("Zapišite si, kaj je letos dobro uspevalo.", "Note what grew well this year.",
      "Annota cosa è cresciuto bene quest'anno.", "Notieren, was dieses Jahr gut gewachsen ist.")],
]
CHEATSHEET_DAYS = (1, 11, 21)

# Per month: three Slovenian garden tasks (no ';' allowed).
VO = [
    ("Zračite prostor, kjer hranite zelenjavo.", "Pripravite lončke in setveni substrat.",
     "Krmite ptice, da bodo spomladi lovile škodljivce."),
    ("Konec meseca v zaprtem posejte zgodnje zelje in kolerabico.", "Popravite opore in ograje na vrtu.",
     "Preverite kalivost starih semen."),
    ("Na prosto posejte špinačo in redkvico.", "Z gred odstranite zimsko zastirko.",
     "Pripravite gredo za zgodnji krompir."),
    ("Posejte peteršilj in blitvo.", "Sadike zalivajte z mlačno vodo.", "Postavite opore za grah."),
    ("Na prosto posejte kumare in buče.", "Ob paradižnik posadite baziliko.", "Redno odstranjujte plevel."),
    ("Poberite zgodnji krompir.", "Nastavite pasti za polže.", "Ponovno posejte fižol."),
    ("Zalivajte zgodaj zjutraj.", "Obrežite odcvetela zelišča.", "Posejte korenje za zimsko shranjevanje."),
    ("Posadite jagode za prihodnje leto.", "Zelišča sušite v senci.", "Poberite čebulo, ko se listi polegejo."),
    ("Posejte zimsko solato.", "Rastlinske ostanke dajte na kompost.", "Zrele buče poberite pred dežjem."),
    ("Posadite česen in šalotko.", "Korenje in por pokrijte s slamo.", "Opore očistite in shranite."),
    ("Prazne grede pognojite s hlevskim gnojem.", "Rožmarin zaščitite pred mrazom.",
     "Vrtne cevi shranite na suhem."),
    ("Načrtujte kolobar za prihodnje leto.", "Preverite shranjen krompir.", "Naročite semena za novo sezono."),
]
VO_DAYS = (6, 16, 26)

# Vegetable pages by file name (without .html): English name, then sowing, soil and care paragraphs.
VEGETABLES = {
    "articoka": ("Artichoke",
                 "A perennial grown from seed sown indoors in February or March, or from rooted offsets planted in spring after the last frost.",
                 "Give each plant about 90 cm of space in deep, fertile, well-drained soil and full sun.",
                 "Water well in dry weather and mulch. Cut the flower buds while the scales are still tight. In cold areas protect the crowns over winter with straw."),
    "blitva": ("Chard",
               "Sow outdoors from April to July, 2 cm deep. Each seed cluster gives several seedlings, so thin them out.",
               "Space plants 30 cm apart in rows 40 cm apart, in rich, moist soil in sun or light shade.",
               "Keep the soil evenly moist. Pick the outer leaves from about eight weeks after sowing; the plant keeps producing until frost."),
    "bob": ("Broad bean",
            "Sow outdoors as soon as the soil can be worked, from February to April, 5 cm deep; in mild areas also in autumn.",
            "Space seeds 15-20 cm apart in double rows, in firm, moderately rich soil in full sun.",
            "Pinch out the tips once the first pods set; this also deters black aphids. Pick the pods while the beans are still soft and green."),
    "brokoli": ("Broccoli",
                "Sow indoors from March, or outdoors in a seedbed from April to June, and plant out after five to six weeks.",
                "Space plants 40-50 cm apart in rich, firm soil in full sun.",
                "Water regularly. Cut the main head while the buds are still tight and green; side shoots follow for several weeks."),
    "brsticniohrovt": ("Brussels sprouts",
                       "Sow in a seedbed in March or April and plant out in May or June.",
                       "Space plants 60 cm apart in firm, fertile soil; firm the soil after planting so the tall stems stand well.",
                       "Stake tall plants in autumn. Pick the sprouts from the bottom up once they are firm; frost improves their flavour."),
    "buca": ("Pumpkin",
             "Sow indoors in April or outdoors in May when the soil has warmed, 2-3 cm deep, two seeds per spot.",
             "Allow 1-1.5 m per plant in very rich soil, enriched with compost or manure, in full sun.",
             "Water generously at the roots. Harvest when the skin is hard and the stem dries; cure in the sun and store in a cool, dry place."),
    "bucke": ("Zucchini",
              "Sow indoors in April or outdoors in mid-May, 2-3 cm deep.",
              "Give each plant about one square metre of rich, moist soil in full sun.",
              "Water at the base and mulch. Pick the fruits young, at 15-20 cm, every few days; regular picking keeps the plant producing."),
    "cvetaca": ("Cauliflower",
                "Sow in trays or a seedbed from March to June and plant out after five to six weeks.",
                "Space plants 50-60 cm apart in deep, rich soil that holds moisture.",
                "Never let the plants dry out, or the heads stay small. Fold leaves over the curd to keep it white, and cut it while still firm."),
    "cebula": ("Onion",
               "Sow seed outdoors in March or April, or plant onion sets in March and April with the tips just showing.",
               "Space 10 cm apart in rows 25 cm apart, in loose, well-drained soil that was not freshly manured.",
               "Keep the bed free of weeds and stop watering once the bulbs swell. Harvest when the leaves fall over and dry the bulbs in the sun before storing."),
    "cesen": ("Garlic",
              "Plant single cloves, pointed end up, 3-5 cm deep in October or November or in early spring.",
              "Space cloves 10-15 cm apart in light, well-drained soil in full sun.",
              "Water only in dry spells in spring. Harvest in summer when the lower leaves turn yellow, and dry the bulbs in an airy place."),
    "cicerika": ("Chickpea",
                 "Sow outdoors in April or May when the soil has warmed, 3-5 cm deep.",
                 "Space 10 cm apart in rows 40 cm apart in light, well-drained soil in a warm, sunny spot.",
                 "Chickpeas tolerate drought and need little feeding. Harvest when the pods and plants turn yellow and dry, then thresh the seeds."),
    "crnikoren": ("Black salsify",
                  "Sow outdoors in March or April, 2 cm deep. The seed loses its viability quickly, so use fresh seed.",
                  "Thin to 8-10 cm in rows 30 cm apart, in deep, loose, stone-free soil.",
                  "Keep the bed weeded. Lift the long roots carefully from October through winter; broken roots bleed their sap."),
    "drobnjak": ("Chives",
                 "A perennial: sow in spring, indoors or outdoors, or divide existing clumps in spring.",
                 "Plant clumps 25 cm apart in moist, fertile soil in sun or partial shade.",
                 "Water in dry weather. Cut the leaves 2-3 cm above the ground as needed, and divide the clumps every three or four years."),
    "endivija": ("Endive",
                 "Sow in June or July for an autumn harvest, in a seedbed or directly.",
                 "Space plants 30-35 cm apart in fertile, moist soil.",
                 "Water regularly to prevent bolting. For a milder taste, cover the heads for two weeks before cutting. Harvest before hard frost."),
    "feferoni": ("Chilli peppers",
                 "Sow indoors in February or March at about 25 °C and plant out in mid-May, after the last frost.",
                 "Space plants 40 cm apart in warm, rich, well-drained soil in full sun.",
                 "Water moderately and feed during fruiting. Pick the fruits green or fully coloured; frequent picking brings more fruits."),
    "fizol": ("Beans",
              "Sow outdoors from May, when the soil is warmer than 10 °C, 3-4 cm deep.",
              "Bush beans go 10 cm apart in rows 40 cm apart; climbing beans 6-8 seeds around each pole. Any loose, fertile soil in sun suits them.",
              "Water once flowering starts. Pick the pods young and often; for dry beans, leave the pods on the plant until they rattle."),
    "zelje": ("Cabbage",
              "Sow early varieties indoors in February or March and late ones in a seedbed in April or May; plant out after five to six weeks.",
              "Space 40-60 cm apart, depending on the variety, in rich, firm, moist soil.",
              "Water regularly and cover with net against cabbage white butterflies. Cut the heads when they are firm."),
    "grah": ("Peas",
             "Sow outdoors from March to May, 4-5 cm deep; peas tolerate light frost.",
             "Space 5 cm apart in rows 40-50 cm apart, in moderately fertile soil without fresh manure.",
             "Give tall varieties support. Water while the pods are filling, and pick them regularly while they are plump and young."),
    "hren": ("Horseradish",
             "Plant root cuttings 20-30 cm long at a slant in spring.",
             "Space 40 cm apart in deep, moist soil. It spreads readily, so give it a corner of its own.",
             "It needs little care. Dig the roots from October to March; every small piece left in the soil grows again."),
    "jajcevec": ("Aubergine",
                 "Sow indoors in February or March at about 25 °C and plant out in late May, when the nights are warm.",
                 "Space 50 cm apart in rich, well-drained soil in the sunniest, most sheltered spot.",
                 "Water evenly and feed regularly. Harvest while the skin is glossy; dull skin means an overripe, seedy fruit."),
    "kardij": ("Cardoon",
               "Sow indoors in April or outdoors in May, 2-3 cm deep.",
               "Space plants 1 m apart in deep, rich soil in full sun.",
               "Water generously. In autumn tie the leaves together and wrap them for three to four weeks to blanch, then harvest the leaf stalks."),
    "kitajskozelje": ("Chinese cabbage",
                      "Sow in July or early August; earlier sowings bolt in the long days.",
                      "Space 30-40 cm apart in rich, moist soil.",
                      "Keep the soil constantly moist. Harvest the heads when firm, from late September until the first hard frosts."),
    "koleraba": ("Swede",
                 "Sow outdoors in May or June, 1-2 cm deep.",
                 "Thin to 25 cm in rows 40 cm apart, in firm, fertile soil that is not too acid.",
                 "Water in dry spells to prevent cracking. Lift the roots from autumn; they stand frost and store well."),
    "kolerabica": ("Kohlrabi",
                   "Sow from March to August in trays or directly, and plant out young plants after four to five weeks.",
                   "Space 25 cm apart in rows 30 cm apart in fertile, moist soil.",
                   "Water evenly, or the bulbs turn woody and split. Harvest when they are the size of a tennis ball."),
    "korencek": ("Carrot",
                 "Sow outdoors from March to July, 1 cm deep, in rows 25 cm apart.",
                 "Thin seedlings to 3-5 cm in deep, loose, stone-free soil; fresh manure causes forked roots.",
                 "Keep the soil moist while the seed germinates, which takes up to three weeks. Harvest from early summer; late sowings store well in sand."),
    "kumare": ("Cucumber",
               "Sow indoors in April or outdoors in mid-May, 2 cm deep.",
               "Space 40-60 cm apart in warm, humus-rich soil; growing them up a net saves space.",
               "Water regularly with lukewarm water. Pick the fruits young and often; fruits left to ripen stop new ones from setting."),
    "lubenica": ("Watermelon",
                 "Sow indoors in April and plant out in late May; sow outdoors only in warm regions.",
                 "Give each plant 1-1.5 square metres of light, rich soil in the warmest, sunniest spot.",
                 "Water well until the fruits have set, then less. A fruit is ripe when the tendril next to it dries and its underside turns yellow."),
    "melona": ("Melon",
               "Sow indoors in April at about 25 °C and plant out in late May or under cover.",
               "Space 80-100 cm apart in rich, well-drained soil in full sun.",
               "Pinch out the shoot tips to encourage fruiting side shoots. Harvest when the fruit smells sweet and the stalk starts to crack away."),
    "motovilec": ("Corn salad",
                  "Sow outdoors in August and September for harvest in autumn, winter and spring.",
                  "Sow in rows 10-15 cm apart in firm soil; it does well after summer crops.",
                  "Keep the soil moist until the seed germinates. Cut whole rosettes; the plants are hardy and can be picked through winter."),
    "novozelandskaspinaca": ("New Zealand spinach",
                             "Soak the seed overnight, then sow indoors in April or outdoors in mid-May, after the frosts.",
                             "Space 60 cm apart, as the plants spread widely, in fertile soil; it tolerates heat.",
                             "Pick the young shoot tips regularly from summer until frost. Unlike true spinach, it does not bolt in hot weather."),
    "paprika": ("Pepper",
                "Sow indoors in February or March at about 25 °C and plant out in mid-May.",
                "Space 40-50 cm apart in warm, rich, well-drained soil in full sun.",
                "Water evenly and feed during fruiting, and support heavy plants. Pick the fruits green or when fully coloured."),
    "paradiznik": ("Tomato",
                   "Sow indoors in March at 20-25 °C. Plant out after the last frost, in mid-May, a little deeper than the plants grew.",
                   "Space 50-60 cm apart in rich, well-drained soil in full sun, and tie the plants to stakes.",
                   "Water at the roots, not on the leaves, to prevent blight. Remove the side shoots of tall varieties. Pick the fruits when fully coloured."),
    "pastinak": ("Parsnip",
                 "Sow outdoors from March to May, 1-2 cm deep, always with fresh seed.",
                 "Thin to 10-15 cm in rows 30-40 cm apart, in deep, stone-free soil.",
                 "The seed germinates slowly. The roots can stay in the ground over winter; frost makes them sweeter."),
    "petersilj": ("Parsley",
                  "Sow outdoors from March to July, 1 cm deep; germination takes three to four weeks.",
                  "Thin to 15 cm in moist, fertile soil in sun or partial shade.",
                  "Keep the soil moist. Cut the outer stalks as needed; root parsley is lifted in autumn."),
    "por": ("Leek",
            "Sow in trays or a seedbed from February to April, and plant out in May to July when the seedlings are as thick as a pencil.",
            "Drop each seedling into a hole 15 cm deep, 15 cm apart, and fill the holes with water only.",
            "Earth up the stems for longer white shanks. Harvest from late summer through winter; leeks are hardy."),
    "rabarbara": ("Rhubarb",
                  "Plant crowns in autumn or early spring, with the buds just below the surface.",
                  "Allow 1 m per plant in deep, rich soil, manured before planting.",
                  "Do not harvest in the first year. Pull the stalks from April to June, leaving some to feed the plant, and remove flower stalks. The leaves are poisonous."),
    "radic": ("Chicory",
              "Sow outdoors from May to July, depending on the type, 1 cm deep.",
              "Thin to 25-30 cm in deep, fertile soil.",
              "Water in dry spells. Cut the heads from autumn; many red types only colour after the first cold nights."),
    "rdecapesa": ("Beetroot",
                  "Sow outdoors from April to July, 2-3 cm deep; each seed cluster gives several seedlings.",
                  "Thin to 10 cm in rows 30 cm apart, in loose, fertile soil.",
                  "Water evenly. Pull the roots when they are 5-8 cm across, and lift the last ones before heavy frost to store in sand."),
    "redkev": ("Radish",
               "Sow summer radishes in spring and winter radishes in July or August, 1-2 cm deep.",
               "Thin to 15-20 cm in rows 30 cm apart, in deep, moist soil.",
               "Water evenly, or the roots turn hot and woody. Lift winter radishes before hard frost and store them in sand."),
    "redkvica": ("Radishes",
                 "Sow outdoors every two weeks from March to September, 1 cm deep.",
                 "Thin to 3-5 cm in loose, moist soil; they fit well between slower vegetables.",
                 "Keep the soil moist. Harvest three to five weeks after sowing while the roots are crisp; left too long they turn pithy."),
    "regrat": ("Dandelion",
               "Sow outdoors from April to June, 1 cm deep.",
               "Space 25-30 cm apart in any fertile soil.",
               "Pick the young leaves in spring before flowering, when they are least bitter; covering the plants for a week blanches them. Remove the flowers to stop self-seeding."),
    "repa": ("Turnip",
             "Sow outdoors in March or April for summer, or in July and August for autumn, 1-2 cm deep.",
             "Thin to 10-15 cm in rows 30 cm apart, in moist, fertile soil.",
             "Water in dry spells. Harvest early turnips the size of a golf ball, and autumn ones before hard frost."),
    "rukola": ("Rocket",
               "Sow outdoors every three weeks from March to September, 1 cm deep.",
               "Sow in rows 15 cm apart in any moist soil; light shade in midsummer delays bolting.",
               "Cut the leaves from three to four weeks after sowing; they grow again. Fleece keeps flea beetles off."),
    "sladkakoruza": ("Sweet corn",
                     "Sow indoors in late April or outdoors in mid-May, 3-4 cm deep.",
                     "Plant in blocks rather than single rows, 40 cm apart, so the wind pollinates the cobs; rich soil, full sun.",
                     "Water when the tassels appear. Harvest when the silks turn brown and a pressed kernel gives milky juice."),
    "sladkikomarcek": ("Fennel",
                       "Sow outdoors in June or July; earlier sowings tend to bolt.",
                       "Thin to 25 cm in rows 30 cm apart, in rich, moist soil.",
                       "Keep the soil evenly moist and earth up the bulbs as they swell. Cut them when they are about the size of a fist."),
    "solata": ("Lettuce",
               "Sow every few weeks from March to August, in trays or directly. The seed needs light, so cover it only thinly.",
               "Space 25-30 cm apart in fertile, moist soil.",
               "Water in the morning. Cut the heads when firm, or pick single leaves; in hot weather the plants bolt quickly."),
    "salotka": ("Shallot",
                "Plant bulbs in March or April, or in autumn in mild areas, with the tips just showing.",
                "Space 15-20 cm apart in rows 30 cm apart, in well-drained soil.",
                "Each bulb forms a cluster. Harvest in July when the leaves turn yellow, and dry the bulbs well before storing."),
    "sopastacebula": ("Spring onion",
                      "Sow outdoors every three to four weeks from March to August, 1 cm deep.",
                      "Sow in rows 15 cm apart in fertile, moist soil and thin only lightly.",
                      "Pull the onions eight to ten weeks after sowing, while the stems are as thick as a pencil."),
    "sopasticesen": ("Spring garlic",
                     "Plant cloves close together, 5 cm apart, in autumn or early spring.",
                     "Any well-drained soil in sun suits it.",
                     "Pull whole young plants in spring, before the bulbs form, and use them like spring onions."),
    "spargelj": ("Asparagus",
                 "Plant one-year-old crowns in April in trenches 20 cm deep.",
                 "Space 40 cm apart in rows 1 m apart, in light, deep, well-drained soil free of perennial weeds.",
                 "Do not cut in the first two years. From the third year cut the spears from April to mid-June, then let the ferns grow."),
    "spinaca": ("Spinach",
                "Sow outdoors in March and April and again in August and September, 2 cm deep.",
                "Sow in rows 20-25 cm apart in fertile, moist soil.",
                "Water in dry weather. Harvest the leaves before the plants bolt in the long summer days; autumn sowings can overwinter."),
    "zelena": ("Celery",
               "Sow indoors in February or March; the seed needs light and 18-20 °C to germinate.",
               "Plant out in May, 40 cm apart, in rich, moist soil, no deeper than the plants grew.",
               "Water generously all summer and remove the side shoots of root celery. Harvest in October; the roots store well in a cool place."),
    "glavnatiohrovt": ("Savoy cabbage",
                       "Sow in a seedbed from March to May and plant out after five to six weeks.",
                       "Space 50 cm apart in rich, firm soil.",
                       "Water in dry weather. The crinkled heads are very hardy and can be cut from autumn well into winter."),
    "zgodnjikrompir": ("Potato",
                       "Sprout the seed potatoes in a light, cool room for four weeks, then plant them 10 cm deep in late March or April.",
                       "Space 30-35 cm apart in rows 60-70 cm apart, in loose, slightly acid soil.",
                       "Earth up the stems when they are 15-20 cm tall and protect them from late frost. Lift early potatoes when the plants flower."),
    "bazilika": ("Basil",
                 "Sow indoors in April or outdoors in late May when the nights are warm; cover the seed only lightly.",
                 "Space 25 cm apart in warm, rich soil in full sun; it also grows well in pots.",
                 "Water in the morning rather than the evening. Pinch out the flower buds and shoot tips to keep the plants bushy."),
    "koperc": ("Dill",
               "Sow outdoors every few weeks from April to July; it does not like being transplanted.",
               "Sow in rows 25 cm apart in loose soil in sun.",
               "Keep the soil moist. Cut the leaves from six weeks after sowing, and let some plants flower for seed."),
    "koriander": ("Coriander",
                  "Sow outdoors every three weeks from April to August, 1-2 cm deep.",
                  "Sow in rows 20 cm apart in well-drained soil; light shade slows bolting in summer.",
                  "Cut the leaves young. Let some plants flower for the seeds, and harvest them when they turn brown."),
    "kumina": ("Cumin",
               "An annual of warm climates: sow indoors in April or outdoors in late May, 1 cm deep.",
               "Space 10-15 cm apart in light, well-drained soil in a warm, sunny spot.",
               "Water sparingly. Harvest the seed heads when they turn brown, and dry them before threshing."),
    "lovor": ("Bay laurel",
              "An evergreen shrub, usually bought as a young plant; in cold regions grow it in a pot.",
              "Plant in well-drained soil in sun, sheltered from cold winds.",
              "Water moderately. Pick the leaves at any time and dry them in the shade. Bring potted plants into a cool, frost-free room for winter."),
    "majaron": ("Marjoram",
                "Sow indoors in March or April; the seed needs light. Plant out in May.",
                "Space 20 cm apart in light, warm, well-drained soil in sun.",
                "Water little. Cut the shoots just before flowering, when the scent is strongest, and dry them in bunches."),
    "melisa": ("Lemon balm",
               "A perennial sown in spring (the seed needs light) or grown from divisions.",
               "Space 40 cm apart in any fertile soil in sun or light shade.",
               "Cut the shoots before flowering and again later in summer. Cut back after flowering to stop self-seeding."),
    "meta": ("Mint",
             "Plant runners or divisions in spring; mint seldom comes true from seed.",
             "Space 30 cm apart in moist soil. Planting it in a bottomless bucket stops it from spreading.",
             "Water in dry weather and cut the shoots regularly. Renew the plants every few years."),
    "origano": ("Oregano",
                "A perennial sown indoors in spring (the seed needs light) or grown from divisions.",
                "Space 30 cm apart in poor, well-drained soil in full sun.",
                "It hardly needs watering. Harvest the shoots at the start of flowering and cut the plants back in autumn."),
    "pehtran": ("Tarragon",
                "French tarragon is grown from cuttings or divisions planted in spring; plants from seed are the milder Russian kind.",
                "Space 50 cm apart in light, well-drained soil in sun.",
                "Cut the shoots from early summer, and divide the plants every three or four years."),
    "rozmarin": ("Rosemary",
                 "Grown from cuttings or bought plants and planted out in spring.",
                 "It likes poor, well-drained, chalky soil in full sun; in cold areas grow it in a pot.",
                 "Water little and pick the shoots all year. Protect it from hard frost and from wet soil in winter."),
    "sivka": ("Lavender",
              "Sow indoors in spring or plant young plants in April or May.",
              "Space 30-40 cm apart in poor, well-drained soil in full sun.",
              "Water only while young. Harvest the flowers as they open, and cut the plants back after flowering, but not into old wood."),
    "vrtnisetraj": ("Summer savory",
                    "An annual: sow outdoors in late April or May and cover the seed only lightly.",
                    "Sow in rows 25 cm apart in light, warm soil in sun.",
                    "Cut the shoots just before flowering. It is a traditional companion of beans."),
    "kraskisetraj": ("Winter savory",
                     "A woody perennial sown in spring or grown from cuttings.",
                     "Space 30 cm apart in poor, well-drained, stony soil in full sun.",
                     "It stands drought well. Cut the shoots from spring to autumn and trim the plants lightly in spring."),
    "timijan": ("Thyme",
                "Sow indoors in spring (the seed needs light) or plant divisions.",
                "Space 25 cm apart in dry, poor, well-drained soil in full sun.",
                "Water little. Harvest the shoots before and during flowering, and trim after flowering to keep the plants compact."),
    "kamilica": ("Chamomile",
                 "Sow outdoors in spring or late summer. The seed needs light, so only press it onto the soil.",
                 "Sow in rows 20-30 cm apart in almost any soil in sun.",
                 "Pick the flower heads when fully open, in dry weather, and dry them quickly in the shade."),
    "zajbelj": ("Sage",
                "Sow indoors in spring or plant young plants in May.",
                "Space 40 cm apart in well-drained, rather dry soil in full sun.",
                "Water little. Pick the leaves before flowering, cut the plants back in spring and renew them after four or five years."),
    "jagoda": ("Strawberry",
               "Plant runners from late July to August for a crop the next year, or in spring.",
               "Space 30 cm apart in rows 60 cm apart in rich, slightly acid soil, with the crown at soil level.",
               "Spread straw under the fruits and water well while they ripen. Renew the bed every three years."),
}

# Gardening info pages: folder -> page -> (title, paragraphs).
GARDENING_INFO = {
    "general_info": {
        "organization_of_garden": ("Garden arrangement", [
            "Choose a sunny, level spot close to water: most vegetables need six hours of sun a day or more.",
            "Make beds about 1.2 m wide, so you can reach the middle from the paths without stepping on the soil. Paths 30-40 cm wide are enough.",
            "Put tall crops such as climbing beans, corn and tomatoes on the north side, where they do not shade lower ones, and keep perennials like asparagus, rhubarb and herbs at the edge."]),
        "soil_types": ("Soil types", [
            "Sandy soil is light, warms up quickly and drains well, but dries out and loses nutrients fast. Clay soil holds water and nutrients but is heavy, cold and easily compacted. Loam, a mix of both, is ideal.",
            "A handful of moist soil shows the type: sand feels gritty and falls apart, clay is sticky and can be rolled into a thin sausage, loam holds together but crumbles.",
            "Every soil is improved by organic matter: compost helps sand hold water and makes clay crumbly. Most vegetables prefer a pH between 6 and 7."]),
        "fertilizing": ("Fertilising", [
            "Heavy feeders such as cabbage, tomatoes, cucumbers, pumpkins and celery need rich soil with plenty of compost or well-rotted manure. Carrots, beetroot, lettuce and onions need less, and peas, beans and herbs hardly any.",
            "Spread 2-4 litres of ripe compost per square metre in spring. Fresh manure goes on the beds only in autumn, and never where root crops will grow.",
            "During the season heavy feeders can be given diluted nettle or comfrey liquid every two weeks. Too much nitrogen gives soft growth that attracts aphids."]),
        "irrigation": ("Irrigation", [
            "Water thoroughly and seldom rather than a little every day: 10-20 litres per square metre once or twice a week makes roots grow deep.",
            "Water early in the morning, at the base of the plants. Leaves that stay wet overnight invite fungal diseases.",
            "Mulch keeps the moisture in the soil. Rainwater is soft and as warm as the air, which plants like best. Drip lines and soaker hoses save water and time."]),
        "support": ("Support", [
            "Climbing beans, peas, tomatoes and cucumbers need support to stay healthy and productive. Put the supports in at planting time, so you do not damage the roots later.",
            "Beans climb poles 2-2.5 m tall, peas cling to netting or twiggy branches, and tomatoes are tied loosely to stakes or spiral rods as they grow.",
            "Tie stems with soft string in a figure of eight, so the tie does not cut into the stem as it thickens."]),
        "tools": ("Tools", [
            "A spade, a digging fork, a rake, a hoe, a hand trowel and a watering can cover most jobs in a vegetable garden. Buy fewer tools of good quality.",
            "A broadfork loosens the soil without turning it, which protects soil life. A hoe used often on dry days keeps weeds down with little effort.",
            "Clean tools after use, keep the edges sharp and oil wooden handles. Store them dry over winter."]),
        "garden_types": ("Gardening types", [
            "Flat beds are the simplest. Raised beds warm up sooner in spring, drain well and are easy on the back; they suit heavy or poor soil.",
            "Mound beds are built from layers of branches, leaves and compost that give off heat and nutrients as they rot. Containers let you grow herbs, tomatoes and salads on a balcony.",
            "In a mixed garden vegetables, herbs and flowers grow side by side, which attracts useful insects and spreads the risk of pests."]),
    },
    "sowing_info": {
        "seeds": ("Seed sowing and seedlings", [
            "Sow seeds two to three times as deep as they are thick. Some seeds, such as lettuce, celery and many herbs, need light to germinate and are only pressed onto the soil.",
            "For seedlings use a fine, low-nutrient sowing compost kept evenly moist and warm. Tomatoes, peppers and aubergines need 20-25 °C to germinate; cabbages and lettuce germinate at 15 °C.",
            "Give seedlings plenty of light so they do not grow leggy. Prick them out when the first true leaves appear, and harden them off outdoors for a week before planting out."]),
        "rotation": ("Crop rotation", [
            "Growing the same crop family in the same bed year after year exhausts the soil and builds up pests and diseases. Rotation moves each family to a new bed every year.",
            "A simple four-year plan: heavy feeders (cabbage, tomatoes, squash) after compost; then medium feeders (carrots, onions, lettuce); then light feeders (peas, beans, herbs); then green manure.",
            "Note what grew where each year. Keep the cabbage family out of the same bed for at least three to four years to prevent clubroot."]),
        "seeding_plan": ("Planting plan", [
            "A planting plan shows which crops go into which bed and when. Draw the beds to scale and list the sowing and planting dates of each crop.",
            "Use the space all season: early radishes, lettuce and spinach can be followed by leeks, endive or corn salad, and fast crops can grow between slow ones.",
            "Good neighbours help each other: carrots with onions, tomatoes with basil, cabbage with celery. Keep beans and onions apart."]),
    },
    "pests_info": {
        "healthy_garden": ("Healthy garden", [
            "Healthy plants grow in living soil. Feed the soil with compost, keep it covered with mulch or green manure, and do not walk on the beds.",
            "Choose varieties suited to your climate and resistant to common diseases, give plants room for air to move, and rotate crops every year.",
            "Invite helpers: hedges, flowers and a small pond bring birds, hedgehogs, ladybirds and hoverflies that keep pests in check."]),
        "garden_pests": ("Pests", [
            "Common garden pests are aphids, slugs and snails, cabbage white caterpillars, flea beetles, carrot fly and the Colorado potato beetle. Check plants often; early action is easiest.",
            "Collect slugs in the evening or keep them off with barriers. Fine nets keep out carrot fly, cabbage whites and flea beetles, and a jet of water washes off aphids.",
            "Birds, ladybirds, lacewings, hoverflies and ground beetles eat many pests, so avoid broad sprays that kill them too."]),
        "diseases": ("Diseases", [
            "Fungal diseases such as late blight, powdery mildew and downy mildew spread in damp conditions. Water at the roots, space plants well and remove infected leaves at once.",
            "Clubroot attacks the cabbage family and stays in the soil for years; a long rotation and liming acid soil help. Viruses are spread by aphids, so keep aphids in check.",
            "Do not compost diseased plants. Choose resistant varieties, and keep rain off tomatoes with a simple roof."]),
        "physiological_disorder": ("Physiological disorders", [
            "Not every problem is a pest or a disease. Physiological disorders come from growing conditions: uneven watering, heat, cold, or too little or too much of a nutrient.",
            "Blossom end rot on tomatoes and peppers comes from a lack of calcium in the fruit, usually caused by irregular watering. Split fruits and cracked roots follow heavy rain after a dry spell.",
            "Yellow older leaves often mean a lack of nitrogen, and long, hot days make lettuce and spinach bolt. Even watering, mulch and balanced feeding prevent most of these problems."]),
        "natural_protection": ("Natural help", [
            "Plant extracts protect crops without harming the garden: nettle liquid strengthens plants, horsetail tea helps against fungal diseases, and garlic tea deters some pests.",
            "Companion plants help too: marigolds and nasturtiums draw pests away from crops, and strongly scented herbs confuse pests looking for their host plants.",
            "Insect hotels, nest boxes and strips of flowers bring in the useful animals that keep pests in balance."]),
    },
}

WELCOME = {
    "EN": ("Welcome", "Your companion in the garden:", [
        "A sowing calendar with moon phases and the best days for leaf, flower, fruit and root crops",
        "Notes and reminders for every day", "Guides to vegetables, herbs and gardening",
        "A garden planner, weather forecast and seed exchange"]),
    "SI": ("Dobrodošli", "Vaš pomočnik na vrtu:", [
        "Setveni koledar z luninimi menami in najboljšimi dnevi za list, cvet, plod in koren",
        "Zapiski in opomniki za vsak dan", "Vodniki po zelenjavi, zeliščih in vrtnarjenju",
        "Načrtovalnik vrta, vremenska napoved in izmenjava semen"]),
    "IT": ("Benvenuto", "Il tuo compagno nell'orto:", [
        "Un calendario di semina con le fasi lunari e i giorni migliori per foglia, fiore, frutto e radice",
        "Note e promemoria per ogni giorno", "Guide su ortaggi, erbe aromatiche e giardinaggio",
        "Pianificatore dell'orto, previsioni meteo e scambio di semi"]),
    "DE": ("Willkommen", "Ihr Begleiter im Garten:", [
        "Ein Aussaatkalender mit Mondphasen und den besten Tagen für Blatt, Blüte, Frucht und Wurzel",
        "Notizen und Erinnerungen für jeden Tag", "Ratgeber zu Gemüse, Kräutern und Gartenarbeit",
        "Gartenplaner, Wettervorhersage und Saatguttausch"]),
}


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8", newline="\n") as f:
        f.write(text)


def page(title, paragraphs, items=()):
    body = "".join("<p>%s</p>\n" % p for p in paragraphs)
    if items:
        body += "<ul>\n%s</ul>\n" % "".join("<li>%s</li>\n" % i for i in items)
    return ('<!DOCTYPE html>\n<html><head><meta charset="utf-8"></head>\n<body>\n<h1>%s</h1>\n%s</body></html>\n'
            % (title, body))


def list_items():
    """(id, image, thunType, page) of each vegetable in vegetableinfo/ListItems.java, by id."""
    src = open(LIST_ITEMS, encoding="utf-8").read()
    pattern = (r'new ListItem\((\d+), CategoryType\.\w+\.getId\(\), R\.string\.\w+, "([^"]+)", '
               r'GardeningActivityType\.(\w+)\.getActivity\(\), "%s/([^"]+)\.html"\)')
    return sorted((int(i), img, thun.lower(), name) for i, img, thun, name in re.findall(pattern, src))


def main():
    calendar, activities, vo, cheatsheet = [], [], [], []
    d, day_id = FIRST_DAY, 1
    while d <= LAST_DAY:
        start, end = local_midnight(d), local_midnight(d + dt.timedelta(days=1))
        rise, sett = [hhmm(t)[1] for t in sun_times(d)]
        calendar.append("%d,%s,%s,%s,%s" % (day_id, d.isoformat(), moon_phase(start, end), rise, sett))
        for kind, t_from, t_until in periods(start, end):
            activities.append("%d,%d,%s,%s,%s" % (len(activities) + 1, day_id, kind, t_from, t_until))
        if d.day in VO_DAYS:
            vo.append("%d;%s" % (day_id, VO[d.month - 1][VO_DAYS.index(d.day)]))
        if d.day in CHEATSHEET_DAYS:
            si, en, it, de = CHEATSHEET[d.month - 1][CHEATSHEET_DAYS.index(d.day)]
            entry = {"si": [si], "en": [en], "it": [it], "de": [de]}
            cheatsheet.append('"%d":%s' % (day_id, json.dumps(entry, ensure_ascii=False, separators=(",", ":"))))
        d, day_id = d + dt.timedelta(days=1), day_id + 1
    write(os.path.join(RAW, "db_data_calendar_day"), "\n".join(calendar) + "\n")
    write(os.path.join(RAW, "db_data_activity_for_calendar_day"), "\n".join(activities) + "\n")
    write(os.path.join(RAW, "db_data_vo_activity"), "\n".join(vo) + "\n")
    write(os.path.join(RAW, "db_data_cheatsheet_activity"), "{\n" + ",\n".join(cheatsheet) + "\n}\n")

    items = list_items()
    write(os.path.join(RAW, "db_data_vegetable"), "".join(
        "%d,%s,%s.html,%s,%s\n" % (i, VEGETABLES[name][0], name, img, thun) for i, img, thun, name in items))
    for i, img, thun, name in items:
        title, sow, soil, care = VEGETABLES[name]
        write(os.path.join(ASSETS, "vegetable_info", "content", "en", name + ".html"), page(title, [sow, soil, care]))
    for folder, pages in GARDENING_INFO.items():
        for name, (title, paragraphs) in pages.items():
            write(os.path.join(ASSETS, "gardening_info", folder, "en", name + ".html"), page(title, paragraphs))
    for lang, (title, intro, features) in WELCOME.items():
        write(os.path.join(ASSETS, "welcome_screen_%s.html" % lang), page(title, [intro], features))


if __name__ == "__main__":
    main()
